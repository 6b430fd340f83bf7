/*
 * Presents an RPC request as one InputStream: the invocation bytes first, then each transferred
 * file in order, with each checked file followed by its checksum. The constructor opens every
 * file, stores its size in its attachment and precomputes the total length in allStreamByteCount.
 * The read methods then walk the stream array and move to the next entry when one runs out. A
 * checksum slot starts as null and is filled only when the file before it has been read to the
 * end.
 */
package com.branevan.sdk.rpc.java.stub.http.exchange;

import com.branevan.sdk.comm.store.FileTransferCheck;
import com.branevan.sdk.comm.store.XFile;
import com.branevan.sdk.comm.store.XFileAttach;
import com.branevan.sdk.comm.util.MD5Checksum;
import com.branevan.sdk.rpc.java.stub.util.DataUtil;
import com.branevan.sdk.rpc.java.util.RpcDataPackage;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Checksum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * java对象序列化和本地文件 组合成一个新的流
 */
public class FileSupportInvokeInputStream extends InputStream {

    private static final Logger logger = LoggerFactory.getLogger(FileSupportInvokeInputStream.class.getName());
    public FileSupportInvokeInputStream(RpcDataPackage reqPackage) throws FileNotFoundException {
        List<InputStream> inputStreamsList = new ArrayList<InputStream>();
        if (reqPackage.getXfiles() != null) {
            for (XFile fileParameter : reqPackage.getXfiles()) {
                XFileAttach rpcAttach = fileParameter.getRpcAttach();
                // Files marked as not transferred add no bytes and get no stream.
                if (rpcAttach.isNotTransferFile())
                    continue;
                // For example, a 1000-byte file with a CRC32 check adds 1000 here and 8 below,
                // 1008 in all.
                rpcAttach.setFileSize(fileParameter.length());
                allStreamByteCount += fileParameter.length();
                BufferedInputStream fin;
                try {
                    // If any file cannot be opened, the streams already opened are closed and the
                    // FileNotFoundException is rethrown.
                    fin = new BufferedInputStream(new FileInputStream(fileParameter));
                } catch (FileNotFoundException e) {
                    // the files opened before this one are closed before the failure goes on
                    for (InputStream opened : inputStreamsList) {
                        try {
                            if (opened != null) {
                                opened.close();
                            }
                        } catch (Throwable e1) {
                            logger.error("", e1);
                        }
                    }
                    throw e;
                }
                if (rpcAttach.getFileTransferCheck() == FileTransferCheck.Adler32) {
                    CheckedInputStream cfin = new CheckedInputStream(fin, new Adler32());
                    inputStreamsList.add(cfin);
                    // The null entry reserves the slot for the checksum bytes, which are only
                    // known once the file has been read through.
                    inputStreamsList.add(null);
                    allStreamByteCount+=8;
                } else if (rpcAttach.getFileTransferCheck() == FileTransferCheck.CRC32) {
                    CheckedInputStream cfin = new CheckedInputStream(fin, new CRC32());
                    inputStreamsList.add(cfin);
                    inputStreamsList.add(null);
                    allStreamByteCount+=8;
                } else if (rpcAttach.getFileTransferCheck() == FileTransferCheck.MD5) {
                    CheckedInputStream cfin = new CheckedInputStream(fin, new MD5Checksum());
                    inputStreamsList.add(cfin);
                    inputStreamsList.add(null);
                    allStreamByteCount+=16;
                } else {
                    inputStreamsList.add(fin);
                }

            }
        }
        byte[] invokeBytes = reqPackage.getData();
        // Placing the invocation bytes at index 0 sends them before any file; their length is also
        // kept for getInvokeObjectByteCount.
        inputStreamsList.add(0, new ByteArrayInputStream(invokeBytes));
        allStreamByteCount+=invokeBytes.length;
        invokeObjectByteCount = invokeBytes.length;
        inputStreams = inputStreamsList
                .toArray(new InputStream[inputStreamsList.size()]);

    }
long allStreamByteCount=0;
	InputStream[] inputStreams;
    long invokeObjectByteCount=0;
	public long getAllStreamByteCount() {
		return allStreamByteCount;
	}

	public long getInvokeObjectByteCount() {
		return invokeObjectByteCount;
	}

	/**
	 * currentStreamIndex points into inputStreams; currentByteIndex counts the bytes handed out
	 * across all of them.
	 */
	int currentStreamIndex=0;
    long currentByteIndex=0;
	@Override
	public synchronized int read() throws IOException {
		// Once currentByteIndex reaches allStreamByteCount, no stream is read again.
		if(currentByteIndex>=allStreamByteCount){
			return -1;
		}
		while(true){
			int byteValue=inputStreams[currentStreamIndex].read();
			if(byteValue!=-1){
				currentByteIndex++;
				return byteValue;
			}
			// When a checked file runs out, its checksum is final and fills the following null
			// slot: the MD5 digest, or the long value converted by DataUtil.getBytes for Adler32
			// and CRC32.
			if(inputStreams[currentStreamIndex] instanceof CheckedInputStream) {
				CheckedInputStream tempCheckedInputStream = (CheckedInputStream) inputStreams[currentStreamIndex];
				Checksum checkSum = tempCheckedInputStream.getChecksum();
				if(checkSum instanceof MD5Checksum){
					MD5Checksum md5=(MD5Checksum) checkSum;
					inputStreams[currentStreamIndex+1]= new ByteArrayInputStream(md5.getMD5Value());
				}else {
					inputStreams[currentStreamIndex+1]= new ByteArrayInputStream(DataUtil.getBytes(checkSum.getValue(), true));
				}
			}
			currentStreamIndex++;
			if(currentStreamIndex>=inputStreams.length){
				return -1;
			}
		}

	}
	@Override
	public synchronized int read(byte[] buffer, int off, int len)
			throws IOException {
		if (buffer == null) {
			throw new NullPointerException();
		} else if (off < 0 || len < 0 || len > buffer.length - off) {
			throw new IndexOutOfBoundsException();
		} else if (currentByteIndex >= allStreamByteCount) {
			return -1;
		}
		else{
			// Like read(), bulk reads stop at the precomputed total, even if a file has since grown.
			len = (int) Math.min(len, allStreamByteCount - currentByteIndex);
			while(true){
				int readCount=0;
				// Returns as soon as one stream gives data, so a single call never spans two
				// streams and may return fewer than len bytes.
				readCount=inputStreams[currentStreamIndex].read(buffer, off, len);
				if(readCount!=-1){
					currentByteIndex+=readCount;
					return readCount;
				}
				if(inputStreams[currentStreamIndex] instanceof CheckedInputStream) {
					CheckedInputStream tempCheckedInputStream = (CheckedInputStream) inputStreams[currentStreamIndex];
					Checksum checkSum = tempCheckedInputStream.getChecksum();
					if(checkSum instanceof MD5Checksum){
						MD5Checksum md5=(MD5Checksum) checkSum;
						inputStreams[currentStreamIndex+1]= new ByteArrayInputStream(md5.getMD5Value());
					}else {
						inputStreams[currentStreamIndex+1]= new ByteArrayInputStream(DataUtil.getBytes(checkSum.getValue(), true));
					}
				}
				currentStreamIndex++;
				if(currentStreamIndex>=inputStreams.length){
					return -1;
				}
			}
		}
	}

    /**
     * skip, mark and reset all throw, so the stream can only be read once from start to end.
     */
    @Override
    public synchronized long skip(long n) {
        throw new RuntimeException("Not Impl");
    }

	@Override
	public synchronized int available() throws IOException {
		if(currentStreamIndex>=inputStreams.length){
			return -1;
		}
		return inputStreams[currentStreamIndex].available();
	}

	@Override
	public boolean markSupported() {
		return false;
	}
	@Override
    public void mark(int readAheadLimit) {
        throw new RuntimeException("Not Impl");
    }
	@Override
	public synchronized void reset() {
        throw new RuntimeException("Not Impl");
    }

	/**
	 * Closes every entry in turn; each failure is logged so the remaining streams are still
	 * closed.
	 */
	@Override
	public void close() throws IOException {
		for(InputStream in : inputStreams){
			try {
				in.close();
			} catch (Throwable e) {
				logger.error("",e);
			}
		}
	}

}
