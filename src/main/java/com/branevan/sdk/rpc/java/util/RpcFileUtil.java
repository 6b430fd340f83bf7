/*
 * Moves the file attachments of an RPC call over the HTTP stream on the server side. On the way
 * in, SkeletonUploadFile has loadFile read each transferred file's bytes from the request stream,
 * in list order, into a uniquely named temp file. loadFile checks the optional checksum trailer
 * after each file, and the XFile is then relinked to that copy; SkeletonClearUploadFileOnException
 * removes these files if the call fails. On the way out, SkeletonReturnFile writes the serialized
 * result followed by each returned file and its trailer, and clearUpReturnFile deletes the files
 * flagged for removal after return. Sender and receiver must agree on the file order and on which
 * files carry a checksum.
 */
package com.branevan.sdk.rpc.java.util;

import com.branevan.sdk.comm.hex.Hex;
import com.branevan.sdk.comm.store.DirType;
import com.branevan.sdk.comm.store.FileTransferCheck;
import com.branevan.sdk.comm.store.XFile;
import com.branevan.sdk.comm.store.XFilePath;
import com.branevan.sdk.comm.util.MD5Checksum;
import com.branevan.sdk.rpc.java.RpcConst;
import com.branevan.sdk.rpc.java.stub.util.DataUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Checksum;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RpcFileUtil {
	private static final Logger logger = LoggerFactory
			.getLogger(RpcFileUtil.class.getName());


	/**
	 * Expects a non-null xfiles list. Files marked as not transferred are left alone, and a failed
	 * delete is only logged, so the remaining files are still tried.
	 */
	public static void SkeletonClearUploadFileOnException(
			DesRpcDataPackage invoke) {
		for(XFile temp: invoke.getXfiles()){
			  if(!temp.getRpcAttach().isNotTransferFile())
			  {
				  if(temp.exists()){
					  try{
						  temp.delete();
					  }catch(Throwable e){
						  logger.error("",e);
					  }
				  }
			  }
		  }
	}

	public static void SkeletonUploadFile(DesRpcDataPackage desRpcDataPackage)
			throws Exception {
		// The raw request stream is kept in the data map under the BufferedInputStream class as
		// key. loadFile reads file bytes straight from it, so the stream must sit just past the
		// serialized data.
		BufferedInputStream bin = (BufferedInputStream) desRpcDataPackage
				.getData().get(BufferedInputStream.class);

		  // The formatter, the buffer and the list of created temp files are shared by every
		  // loadFile call of this upload, so a failure on one file also deletes the temp files
		  // already written for earlier ones.
		  SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss");
		  List<XFile> uploadFiles = new ArrayList<XFile>();

		  byte[] buf = new byte[RpcConst.BUFFER_SIZE];
		  for(XFile temp: desRpcDataPackage.getXfiles()){
			  if(!temp.getRpcAttach().isNotTransferFile())
			  {
				// Files must be read strictly in list order, because their bytes lie back to back
				// in the stream and only the announced sizes separate them.
				XFile loadedFile = loadFile(uploadFiles, temp, fmt, buf, bin);
			    temp.linkToNewXFileContent(loadedFile);
			  }
		  }
	}

	/**
	 * Creates a temp file named rpcP_, then the timestamp, a UUID and the original name, and
	 * copies exactly the announced file size from bin into it. The trailer is checked when a
	 * checksum type is set. On any IOException the method closes the output, deletes every file in
	 * uploadFiles and rethrows.
	 */
	static XFile loadFile(List<XFile> uploadFiles, XFile temp,
			SimpleDateFormat fmt, byte[] buf, BufferedInputStream bin) throws IOException {
	      XFilePath path = new XFilePath();
	      path.setModule("TEMP");
	      path.setModuleSubPath(new String[] { "FileRpcTemp" });
	      path.setStogeType(DirType.NULL);
	      path.setFileName("rpcP_" + fmt.format(new Date()) + "_" + nextIndex() + "_" + 
	        temp.getFilePath().getFileName());
	      XFile uploadFile = new XFile(path);
	      uploadFile.setRpcAttach(temp.getRpcAttach());
	      uploadFile.getFilePath().setMimeType(
	        temp.getFilePath().getMimeType());
	      // Added to the list before any byte is written, so the cleanup path also removes a
	      // partly written file.
	      uploadFiles.add(uploadFile);

	      OutputStream out = null;	    
	      // The checksum is updated as bytes are written, so after the copy it covers exactly the
	      // received content.
	      if(temp.getRpcAttach().getFileTransferCheck() == FileTransferCheck.Adler32){
		      out = 
		        new CheckedOutputStream(new BufferedOutputStream(
		        new FileOutputStream(uploadFile)), new Adler32());
	      }else if(temp.getRpcAttach().getFileTransferCheck() == FileTransferCheck.CRC32){
		      out = 
		        new CheckedOutputStream(new BufferedOutputStream(
		        new FileOutputStream(uploadFile)), new CRC32());
	      }else if(temp.getRpcAttach().getFileTransferCheck() == FileTransferCheck.MD5){
		      out = 
		        new CheckedOutputStream(new BufferedOutputStream(
		        new FileOutputStream(uploadFile)), new MD5Checksum());
	      }else{
		      out = 
		        new BufferedOutputStream(
		        new FileOutputStream(uploadFile));
	      }

	      try
	      {
	        // Each pass asks for at most one buffer and subtracts what read actually returned,
	        // since read may return less. With a 4096-byte buffer and a 10000-byte file, the
	        // requests are 4096, 4096 and 1808 unless a read falls short. Stopping at exactly the
	        // size leaves the next file's bytes in the stream.
	        long remainToRead = temp.getRpcAttach().getFileSize();
	        int wantRead = RpcConst.BUFFER_SIZE;
	        int thisTimeRead = 0;
	        while (remainToRead > 0L) {
	          if (remainToRead >= RpcConst.BUFFER_SIZE)
	            wantRead = RpcConst.BUFFER_SIZE;
	          else {
	            wantRead = (int)remainToRead;
	          }

	          thisTimeRead = bin.read(buf, 0, wantRead);
	          // Reaching the end of the stream before the announced size means the upload was cut
	          // short.
	          if (thisTimeRead == -1) {
	            throw new IOException("Server  Bad Upload File " + 
	              temp.getFilePath().getFileName() + " Length");
	          }

	          if(remainToRead > 0)
	          {

	            remainToRead -= thisTimeRead;

	            out.write(buf, 0, thisTimeRead);
	          }
	        }
	        out.flush();
	        if(out instanceof CheckedOutputStream){
	        	CheckedOutputStream cos = (CheckedOutputStream)out;
	        	Checksum checkSum = cos.getChecksum();
	        	if(checkSum instanceof MD5Checksum)
	        	{
	        		// An MD5 trailer is 16 raw bytes, compared with the local digest through their
	        		// hex strings; the loop keeps reading until all 16 bytes have arrived.
	        		byte[] sumData = new byte[16];
	        		  int temAlreadyRead = 0;
	        		  int temThisTimeRead = 0;
	        		  for (int tempRemainToRead = 16; tempRemainToRead > 0; tempRemainToRead -= temThisTimeRead) {
	        		    temThisTimeRead = bin.read(sumData, temAlreadyRead, tempRemainToRead);
	        		    if (temThisTimeRead == -1)
	        		      throw new IOException("Server  Bad Upload File " + 
	        		        temp.getFilePath().getFileName() + " File Check.1");
	        		    temAlreadyRead += temThisTimeRead;
	        		  }

	        		  byte[] sumData2 = ((MD5Checksum)checkSum).getMD5Value();
	        		  if (!Hex.byte2hex(sumData2).equals(Hex.byte2hex(sumData)))
	        		    throw new IOException("Server  Bad Upload File " + 
	        		      temp.getFilePath().getFileName() + " File Check.2");     		
	        	}else{
	      	  
	      		  // Adler32 and CRC32 trailers are 8 bytes, decoded by DataUtil.getLong and
	      		  // compared with the local checksum value.
	      		  byte[] sumData = new byte[8];
	      		  int temAlreadyRead = 0;
	      		  int temThisTimeRead = 0;
	      		  for (int tempRemainToRead = 8; tempRemainToRead > 0; tempRemainToRead -= temThisTimeRead) {
	      		    temThisTimeRead = bin.read(sumData, temAlreadyRead, tempRemainToRead);
	      		    if (temThisTimeRead == -1)
	      		      throw new IOException("Server  Bad Upload File " + 
	      		        temp.getFilePath().getFileName() + " File Check.1");
	      		    temAlreadyRead += temThisTimeRead;
	      		  }

	      		  long sd1 = DataUtil.getLong(sumData, false);
	      		  long sd2 = checkSum.getValue();
	      		  if (sd1 != sd2) {
	      		    throw new IOException("Server  Bad Upload File " + 
	      		      temp.getFilePath().getFileName() + " File Check.2");
	      		  }
	      	  
	        	}
	        	
	        }
	        return uploadFile;
	      }
	      catch (IOException e)
	      {
	        try {
	          out.close();
	        }catch(Throwable e1){
	        	logger.error("",e1);
	        }
	        // Set to null so the finally block does not close the stream a second time.
	        out = null;
	        for (XFile f : uploadFiles)
	          try {
	            f.delete();
	          }catch(Throwable e1){
	        	  logger.error("",e1);
	          }
	        throw e;
	      }finally{
	    	    if(out != null){
			          try{
			            out.close();
			          }catch(Throwable e){
			        	  logger.error("",e);
			          }
	    	    }

	      }
	      
	}

	/**
	 * A random UUID keeps temp names distinct even when several files share the same one-second
	 * timestamp.
	 */
	static String nextIndex() {
	    return UUID.randomUUID().toString(); 
	}

	/**
	 * Deletes only the files whose attachment asks for removal after return. A null file list is
	 * skipped, and delete errors are logged so the remaining files are still handled.
	 */
	public static void clearUpReturnFile(RpcDataPackage result) {
		if(result.getXfiles()!= null){
		  for(XFile temp : result.getXfiles()){
			  if(temp.getRpcAttach().isDeleteAfterReturn()){
				  try{
					  if(temp.exists())
					    temp.delete();
				  }catch(Throwable e){
					  logger.error("",e);
				  }
			  }
		  }
		}
	}

	/**
	 * The body holds the serialized result bytes first, then each transferred file's content
	 * followed by its checksum trailer when one is set. The InvokeBytes header gives the length of
	 * the leading result bytes, so the reader knows where the file data starts.
	 */
	public static void SkeletonReturnFile(RpcDataPackage result, OutputStream os, HttpServletResponse response)
			throws Exception {
		  long allStreamByteCount = 0l;
		  long invokeObjectByteCount = 0l;
		  List<InputStream> inputStreamsList = new ArrayList<InputStream>();
		  try
		  {
		    if (result.getXfiles() != null) {
		      for (XFile temp : result.getXfiles()) {
		    	  if(!temp.getRpcAttach().isNotTransferFile()){
			          // The current file length is recorded in the attachment as the number of
			          // content bytes the reader should expect.
			          temp.getRpcAttach().setFileSize(temp.length());
			          allStreamByteCount = allStreamByteCount + temp.length();
			          if(temp.getRpcAttach().getFileTransferCheck() == FileTransferCheck.Adler32){
				          BufferedInputStream fin = new BufferedInputStream(new FileInputStream(temp));
				          inputStreamsList.add(new CheckedInputStream(fin,new Adler32()));
			          }else if(temp.getRpcAttach().getFileTransferCheck() == FileTransferCheck.CRC32){
				          BufferedInputStream fin = new BufferedInputStream(new FileInputStream(temp));
				          inputStreamsList.add(new CheckedInputStream(fin,new CRC32()));			        	  
			          }else if(temp.getRpcAttach().getFileTransferCheck() == FileTransferCheck.MD5){
				          BufferedInputStream fin = new BufferedInputStream(new FileInputStream(temp));
				          inputStreamsList.add(new CheckedInputStream(fin,new MD5Checksum()));			        	  
			          }else{
			              BufferedInputStream fin = new BufferedInputStream(new FileInputStream(temp));
			              inputStreamsList.add(fin);
			          }
		    	  }
		      }
		    }

		    byte[] invokeBytes = result.data;

		    // Inserted at index 0, so the result bytes are sent before any file content.
		    inputStreamsList.add(0, new ByteArrayInputStream(invokeBytes));

		    allStreamByteCount = allStreamByteCount + invokeBytes.length;
		    invokeObjectByteCount = invokeBytes.length;
		    response.setHeader("InvokeBytes", invokeObjectByteCount + "");

		    byte[] buf = new byte[RpcConst.BUFFER_SIZE];
		    int readCount = 0;
		    BufferedOutputStream out = new BufferedOutputStream(os);
		    for (InputStream in : inputStreamsList) {
		      // Each stream is copied to its end. The checksum is complete only after the last
		      // read, so its trailer is written right after that file.
		      do {
		        readCount = in.read(buf);
		        if (readCount > 0) {
		          out.write(buf, 0, readCount);
		        }
		      }while (readCount != -1);
		      if(in instanceof CheckedInputStream) {
		    	  CheckedInputStream cis = (CheckedInputStream)in;
		    	  Checksum checkSum = cis.getChecksum();
		    	  if(checkSum instanceof MD5Checksum){
		          out.write(((MD5Checksum)checkSum).getMD5Value());		    		  
		    	  }else{
		      	  long sum = checkSum.getValue();
		        out.write(DataUtil.getBytes(sum, true));	
		    	  }
		      }
		    }
		    out.flush();
		  }
		  finally {
		    // Every opened stream is closed even when writing fails, and a close error is only
		    // logged.
		    for (InputStream in : inputStreamsList)
		      try {
		        in.close();
		      }catch(Throwable e){
		    	  logger.error("",e);
		      }
		  }
	}
}
