/*
 * Reads an RPC response whose body is an invocation block followed by file data, and writes each
 * file into a new temporary XFile as the bytes arrive. onResponseHeaderComplete records whether
 * the status was 200 and reads the block length from the InvokeBytes header. onResponseContent
 * then appends each chunk to cache and drives handRecive, a state machine kept in stage. Stage 0
 * waits for the whole block, decodes it into rpcInvocationResult and lists the files to receive;
 * stage 1 copies file bytes; stage 2 checks a trailing 8- or 16-byte checksum; -1 means finished
 * or failed. rpcInvocationResult must be set by the caller before any content arrives, since stage
 * 0 calls putAll on it.
 */
package com.branevan.sdk.rpc.java.stub.http.exchange;

import com.branevan.sdk.comm.hex.Hex;
import com.branevan.sdk.comm.store.DirType;
import com.branevan.sdk.comm.store.FileTransferCheck;
import com.branevan.sdk.comm.store.XFile;
import com.branevan.sdk.comm.store.XFilePath;
import com.branevan.sdk.comm.util.MD5Checksum;
import org.eclipse.jetty.client.ContentExchange;
import org.eclipse.jetty.io.Buffer;
import com.branevan.sdk.rpc.java.stub.util.DataUtil;
import com.branevan.sdk.rpc.java.util.DesRpcDataPackage;
import com.branevan.sdk.rpc.java.util.JavaHttpRpcUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Checksum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSupportExchange extends ContentExchange {

    private static final Logger logger = LoggerFactory
            .getLogger(FileSupportExchange.class.getName());

    /**
     * A random UUID keeps temporary names distinct even when two files with the same base name
     * arrive within the same second.
     */
    static String nextIndex() {
        return UUID.randomUUID().toString();
    }

    /**
     * Keeps only the part after whichever of '/' or '\\' comes last. For example "a/b\\c.txt"
     * gives "c.txt", a name with no separator is returned whole, and null stays null.
     */
    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return idx >= 0 ? name.substring(idx + 1) : name;
    }

    /**
     * Set once in stage 0; its XFile list decides which files follow the block and in what order.
     */
    DesRpcDataPackage desRpcDataPackage = null;

    public FileSupportExchange(boolean cacheFields) {
        super(cacheFields);
    }
    /**
     * 0 is awaiting the invocation block (the int default), 1 is writing file bytes, 2 is awaiting
     * a checksum, and -1 is done or failed.
     */
    int stage;



    @Override
    protected void onResponseContent(Buffer content) throws IOException {
        // Bodies of non-200 replies are dropped, so the state machine only sees the body of a
        // successful reply.
        if(isStatusOk){
            content.writeTo(cache);
            handRecive();
        }
    }

    /**
     * Consumes as much of cache as the current stage allows and leaves the rest there for the next
     * chunk. The stages are tested in order within one call, so a chunk that holds the block end
     * and file bytes is handled at once.
     */
    void handRecive() throws IOException {
        // After completion or a failure, any further bytes are ignored.
        if(stage==-1){
            return;
        }
        try{
            if (stage==0) {
                //等待获取头
                if (cache.size() >= invokeByteSize) {
                    byte[] bytes= cache.toByteArray();
                    cache.reset();
                    byte[] buf=new byte[(int)invokeByteSize];
                    System.arraycopy(bytes,0,buf,0,(int)invokeByteSize);
                    desRpcDataPackage = JavaHttpRpcUtil
                            .desRpcDataPackage(buf);

                    HashMap result = desRpcDataPackage.getData();
                    rpcInvocationResult.putAll(result);

                    // Bytes past the block belong to the first file and go back into cache. For
                    // example, invokeByteSize 100 with 130 bytes cached leaves 30 bytes for stage
                    // 1.
                    if(bytes.length>invokeByteSize){
                        cache.write(bytes, (int) (invokeByteSize), (int) (bytes.length - invokeByteSize));
                    }


                    {
                        Object returnObject = rpcInvocationResult.get("ReturnValue");
                        // Without a ReturnValue the exchange ends here and no file bytes are read.
                        if (returnObject == null) {
                            stage=-1;
                        } else {
                            if (desRpcDataPackage.getXfiles() != null) {
                                boolean hasDownload = false;
                                for (XFile temp : desRpcDataPackage.getXfiles()) {
                                    // Attachments marked as not transferred have no bytes in the
                                    // body, so they get no temporary file. The rest are added in
                                    // list order, which must match the order their bytes arrive.
                                    if (temp.getRpcAttach().isNotTransferFile()) {
                                        continue;
                                    } else {
                                        hasDownload = true;
                                    }
                                    {
                                        XFilePath path = new XFilePath();
                                        path
                                                .setFileName("rpcR_"
                                                        + fmt.format(new Date())
                                                        + "_"
                                                        + nextIndex()
                                                        + "_"
                                                        + baseName(temp.getFilePath()
                                                        .getFileName()));
                                        path.setModule("TEMP");
                                        path
                                                .setModuleSubPath(new String[]{"FileRpcTemp"});
                                        path.setStogeType(DirType.NULL);
                                        // The new file takes over the original's content link,
                                        // MIME type and attachment, so the size and check type
                                        // read below come from the received attachment.
                                        XFile returnFile = new XFile(path);
                                        temp.linkToNewXFileContent(returnFile);
                                        returnFile.getFilePath().setMimeType(
                                                temp.getFilePath().getMimeType());
                                        returnFile.setRpcAttach(temp.getRpcAttach());
                                        downloadFileList.add(returnFile);
                                    }

                                }
                                // If every attachment was skipped, no file data follows and the
                                // exchange is done.
                                if (!hasDownload) {
                                    stage=-1;
                                }
                            } else {
                                stage=-1;
                            }
                            // Opens the first file with the stream that matches its check type:
                            // Adler32 and CRC32 are followed by an 8-byte value, MD5 by a 16-byte
                            // digest, and no check by nothing. The four branches are repeated in
                            // nextFile.
                            if (downloadFileList.size() > 0) {
                                currentDownloadFile = 0;
                                currentFileRemainToRead = downloadFileList.get(0)
                                        .getRpcAttach().getFileSize();
                                if (downloadFileList.get(0).getRpcAttach()
                                        .getFileTransferCheck() == FileTransferCheck.Adler32) {
                                    currentFileOutputStream = new CheckedOutputStream(
                                            new BufferedOutputStream(
                                                    new FileOutputStream(
                                                            downloadFileList
                                                                    .get(0))),
                                            new Adler32());
                                } else if (downloadFileList.get(0).getRpcAttach()
                                        .getFileTransferCheck() == FileTransferCheck.CRC32) {
                                    currentFileOutputStream = new CheckedOutputStream(
                                            new BufferedOutputStream(
                                                    new FileOutputStream(
                                                            downloadFileList
                                                                    .get(0))),
                                            new CRC32());
                                } else if (downloadFileList.get(0).getRpcAttach()
                                        .getFileTransferCheck() == FileTransferCheck.MD5) {
                                    currentFileOutputStream = new CheckedOutputStream(
                                            new BufferedOutputStream(
                                                    new FileOutputStream(
                                                            downloadFileList
                                                                    .get(0))),
                                            new MD5Checksum());
                                } else {
                                    currentFileOutputStream = new BufferedOutputStream(
                                            new FileOutputStream(downloadFileList
                                                    .get(0)));
                                }
                                stage=1;
                            }else{
                                stage=-1;
                            }

                        }
                    }
                }
            }
            // An empty file is finished without waiting, since no byte of it follows.
            if(stage==1 && (cache.size()>0 || currentFileRemainToRead==0)){
                // All cached bytes are taken, and any surplus past the current file goes back to
                // cache. For example, with 10 bytes remaining and 25 cached, 10 are written and 15
                // are put back.
                byte[] buf=cache.toByteArray();
                cache.reset();
                //根据头 输出到文件
                if (currentFileRemainToRead >= buf.length) {// 接收到的数量不超过文件剩余长度
                    currentFileOutputStream.write(buf);
                    currentFileRemainToRead -= buf.length;
                } else {// 接收到的数量超过文件剩余长度
                    currentFileOutputStream.write(buf, 0,(int) currentFileRemainToRead);
                    cache.write(buf, (int) currentFileRemainToRead, buf.length-(int) currentFileRemainToRead);
                    currentFileRemainToRead = 0;
                }

                // A checked file waits in stage 2 for the sender's checksum; an unchecked file
                // moves straight on to the next one.
                if (currentFileRemainToRead == 0) {
                    if (currentFileOutputStream instanceof CheckedOutputStream) {
                        stage=2;
                    } else{
                        nextFile();
                        if(cache.size()>0 || currentFileRemainToRead==0){
                            // Recursing lets one chunk hold the end of one file and the start of
                            // the next, or finish an empty next file. Depth grows by one per file
                            // finished within a chunk.
                            handRecive();
                        }
                    }
                }

            }
            // Compares the value sent after the file with the one CheckedOutputStream computed
            // over the written bytes. If fewer than 8 or 16 bytes are cached, the stage stays at 2
            // until the next chunk.
            if(stage==2){
                {
                    CheckedOutputStream cos= (CheckedOutputStream) currentFileOutputStream;
                    Checksum cs=cos.getChecksum();
                    if(cs instanceof CRC32 || cs instanceof Adler32){
                        if(cache.size()>=8){
                            byte[] bytes= cache.toByteArray();
                            cache.reset();
                            byte[] buf=new byte[8];
                            System.arraycopy(bytes,0,buf,0,8);
                            if(bytes.length>8) {
                                cache.write(bytes, 8, bytes.length - 8);
                            }
                            // The first 8 cached bytes are decoded with DataUtil.getLong and
                            // compared with the running Adler32 or CRC32 value.
                            long sd1=DataUtil.getLong(buf,false);
                            long sd2=cs.getValue();
                            if(sd1==sd2){
                                nextFile();
                                if(cache.size()>0 || currentFileRemainToRead==0){
                                    handRecive();
                                }
                            }else{
                                // A mismatch throws, and the catch below then removes every
                                // temporary file.
                                throw new IOException("Server Bad Upload File "+downloadFileList.get(currentDownloadFile).getFilePath().getFileName()+" File Check.2");
                            }
                        }
                    }else if(cs instanceof MD5Checksum){
                        if(cache.size()>=16){
                            byte[] bytes= cache.toByteArray();
                            cache.reset();
                            byte[] buf=new byte[16];
                            System.arraycopy(bytes,0,buf,0,16);
                            if(bytes.length>16) {
                                cache.write(bytes, 16, bytes.length - 16);
                            }
                            // The 16 received bytes and the computed digest are compared as hex
                            // strings.
                            if(Hex.byte2hex(buf).equals(Hex.byte2hex(( (MD5Checksum)cs).getMD5Value()))){
                                nextFile();
                                if(cache.size()>0 || currentFileRemainToRead==0){
                                    handRecive();
                                }
                            }else{
                                throw new IOException("Server   Bad Upload File "+downloadFileList.get(currentDownloadFile).getFilePath().getFileName()+" File Check.2");
                            }
                        }
                    }
                }

            }

        } catch (IOException e){
            // Any IOException, including a checksum mismatch, stops the state machine and closes
            // the open file. It then deletes every temporary file created so far before
            // rethrowing, so no partial download is left behind.
            stage=-1;
            try{
                if (currentFileOutputStream!=null){
                    currentFileOutputStream.close();
                }
            }catch (Throwable e1){
                logger.error("",e1);
            }
            for (XFile file:downloadFileList){
                try{
                    if(file.exists()) {
                        file.delete();
                    }
                } catch (Throwable e2){
                    logger.error("",e2);
                }
            }
            throw e;
        }
    }

    @Override
    protected void onResponseHeaderComplete() throws IOException {
        super.onResponseHeaderComplete();
        // Only a 200 reply is parsed. Its InvokeBytes header gives the length of the invocation
        // block that starts the body.
        if(getResponseStatus()==200){
            isStatusOk=true;
            invokeByteSize=Long.parseLong(getResponseFields().getStringField("InvokeBytes"));

        }else{
            isStatusOk=false;
        }
    }

    @Override
    protected void onResponseStatus(Buffer httpVersion, int statusCode, Buffer statusMessage) throws IOException {
        super.onResponseStatus(httpVersion,statusCode,statusMessage);
    }

    boolean isStatusOk=false;
    long invokeByteSize;
    /**
     * Temporary files in the order their bytes arrive; currentDownloadFile indexes the one being
     * written.
     */
    List<XFile> downloadFileList = new ArrayList<XFile>();

    SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss");

    int currentDownloadFile = 0;
    OutputStream currentFileOutputStream;
    /**
     * Bytes still expected for the current file; when it reaches zero, the file is complete.
     */
    long currentFileRemainToRead;
    /**
     * Flushes and closes the finished file, then opens the next one with the same check-type
     * choice as stage 0 and returns to stage 1. It sets stage -1 once the list is used up.
     * currentFileOutputStream must be open when this is called.
     */
    void nextFile() throws IOException {
        currentFileOutputStream.flush();
        currentFileOutputStream.close();
        currentFileOutputStream=null;

        currentDownloadFile++;
        if(currentDownloadFile>=downloadFileList.size()){
            stage=-1;
        }else{
            currentFileRemainToRead = downloadFileList.get(currentDownloadFile)
                    .getRpcAttach().getFileSize();
            if (downloadFileList.get(currentDownloadFile).getRpcAttach()
                    .getFileTransferCheck() == FileTransferCheck.Adler32) {
                currentFileOutputStream = new CheckedOutputStream(
                        new BufferedOutputStream(new FileOutputStream(
                                downloadFileList.get(currentDownloadFile))),
                        new Adler32());
            } else if (downloadFileList.get(currentDownloadFile).getRpcAttach()
                    .getFileTransferCheck() == FileTransferCheck.CRC32) {
                currentFileOutputStream = new CheckedOutputStream(
                        new BufferedOutputStream(new FileOutputStream(
                                downloadFileList.get(currentDownloadFile))),
                        new CRC32());
            } else if (downloadFileList.get(currentDownloadFile).getRpcAttach()
                    .getFileTransferCheck() == FileTransferCheck.MD5) {
                currentFileOutputStream = new CheckedOutputStream(
                        new BufferedOutputStream(new FileOutputStream(
                                downloadFileList.get(currentDownloadFile))),
                        new MD5Checksum());
            } else {
                currentFileOutputStream = new BufferedOutputStream(
                        new FileOutputStream(downloadFileList
                                .get(currentDownloadFile)));
            }
            stage=1;
        }
    }

    /**
     * True after the last file, and also after a failure or a reply that carries no files.
     */
    public boolean isAllFileDownload() {
        if(stage==-1){
            return true;
        }
        return false;
    }
    /**
     * Holds bytes that have been received but not yet consumed by the current stage.
     */
    ByteArrayOutputStream cache =new ByteArrayOutputStream();

    /**
     * Receives the decoded invocation map; the caller must set it to a non-null map before the
     * body arrives.
     */
    public HashMap rpcInvocationResult;

    /**
     * Repeats the cleanup from handRecive's catch block for callers. Each close or delete failure
     * is logged and the loop goes on.
     */
    public void clearUpAfterFail() {
        if (currentFileOutputStream!=null){
            try {
                currentFileOutputStream.close();
                currentFileOutputStream=null;
            } catch (Throwable e) {
                logger.error("",e);
            }

        }
        for (XFile f:downloadFileList){
            try {
                if(f.exists()) {
                    f.delete();
                }
            } catch (Throwable e) {
                logger.error("",e);
            }
        }

    }


}
