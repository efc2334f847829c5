/*
 * Downloads files from an HTTP endpoint by appending a query string with responderId=download, an
 * action (list, 404, fileinfo or content), the URL-encoded path, deviceId and token to baseUrl.
 * download first asks whether the file is missing, then fetches "length:hash" info and compares
 * the hash with local sidecar files to keep the local file, resume a partial name.tmp, or start
 * over. Content arrives in ranges of up to CHUNK_SIZE bytes appended to name.tmp; once the byte
 * count reaches the source length, name.tmp and name.tmp.hash are renamed to name and name.hash.
 * Progress, completion, status codes and error messages go to the optional listener.
 * InterruptedException from ThreadTool.checkInterruped propagates out of download, while other
 * exceptions become a false result.
 */
package com.obreria.player.download;

import android.text.TextUtils;

import com.obreria.common.thread.ThreadTool;
import com.obreria.constant.ErrorCode;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public final class HttpFileDownloader implements FileService{

	/**
	 * Prefix for every request; each URL is this value followed directly by a query string that
	 * begins with '?'.
	 */
	private String baseUrl="";
	private int token;
	/**
	 * May be null; every callback below is guarded by a null check.
	 */
	private DownloadListener listener;
	private String deviceId;
	private HttpClient httpClient;
	/**
	 * 4 MiB (4,194,304 bytes), the largest range asked for in a single content request.
	 */
	private static long CHUNK_SIZE= 1024  * 1024 * 4;
	
	/**
	 * The same client instance is used for every request this object makes.
	 */
	public HttpFileDownloader(String baseUrl, DownloadListener listener, int token, String deviceId,  HttpClient httpClient){
		this.baseUrl=baseUrl;
		this.listener=listener;
		this.token=token;
		this.deviceId=deviceId;
		this.httpClient= httpClient;
	}
	
	@Override
	public final ArrayList<String> listFiles(String relativeDir) {
		
		ArrayList<String> fileList = new ArrayList<String>();
		InputStream inputStream = null;
		try{
			String url = String.format("%s?responderId=download&action=list&dir=%s&deviceId=%s&token=%d", baseUrl, URLEncoder.encode(relativeDir, "UTF-8"), deviceId, token);
			HttpPost httpPost = new HttpPost(url);
			HttpResponse httpResponse = httpClient.execute(httpPost);						
			int resStatus=httpResponse.getStatusLine().getStatusCode();  //返回码
			if (resStatus==HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent(); 
				BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			    for (String line = br.readLine(); line != null; line = br.readLine()) {
			    	fileList.add(line);
			    }
			} else {
				// Consuming the entity releases the connection so the shared client can reuse it
				// for the next request.
				EntityUtils.consume(httpResponse.getEntity());
			}
		
		}catch(Exception e){ 
			e.printStackTrace();
			// Replaces any lines read before the failure, so callers never get a partial listing.
			fileList=new ArrayList<String>();
		}finally {
            if (inputStream != null) {                
            	try {
            		inputStream.close();} 
            	catch (IOException e) {e.printStackTrace();}
            }		
		}
		
		return fileList;
	}
		
	
	@Override
	public final boolean download(String relativeFileName, String localFullName) throws InterruptedException {		
		boolean result = false;		
		File localFile, temprarayFile;	
		try{

			// A missing file counts as handled: it reports ERROR_FILE_NOT_FOUND and an error
			// message, then returns true without touching local files.
			if(this.isMissing(relativeFileName)){
				result=true;
				if(listener!=null){
					// -1: the file is missing on the server
					listener.onStatus(relativeFileName, ErrorCode.ERROR_FILE_NOT_FOUND);
				}
				notifyError(relativeFileName+" 404");
				return result;
			}
			
			
			String temprarayFileName=localFullName + ".tmp";
			String temprarayHashFileName=temprarayFileName + ".hash";
			String localHashFileName=localFullName + ".hash";
	
			localFile=new File(localFullName);
			temprarayFile=new File(temprarayFileName);
			
			//获取源文件大小及md5
			String srcFileInfo = this.fetchFileInfo(relativeFileName);				
			// The info must look like "length:hash", e.g. "2048:ab12" gives srcLength 2048 and
			// srcHash "ab12"; null, empty or colon-free info returns false with no listener
			// callback.
			if(TextUtils.isEmpty(srcFileInfo) || srcFileInfo.contains(":")==false){
				return result;
			}
			
			String[] metaList=srcFileInfo.split(":");
			String srcHash=metaList[1]; 
			long srcLength=Long.parseLong(metaList[0]);
					
			boolean isContinueDonwload=false;
			boolean isFreshDownload = false;
			long tempLength=0;
			//local
			String localMD5=readFile(localHashFileName);			
			if (localFile.exists()) {	
		        if (srcHash.equals(localMD5)) {
		        	//本地文件和源文件一致			        	
		        	result=true;
		        }else{
		        	//不一致则删除
		        	result=false;
		        	deleteFile(localFullName);
		        	deleteFile(localHashFileName);
		        	isFreshDownload=true;
		        }					    
		     }else if(temprarayFile.exists() && srcHash.equals(readFile(temprarayHashFileName))){
				 tempLength=temprarayFile.length();
				 isContinueDonwload=true;
				 result=false; 
			 }else{
	        	 //本地临时文件不存在或和源文件不一致
	        	 //不一致则删除
				 deleteFile(temprarayFileName);
	        	 deleteFile(temprarayHashFileName);
	        	 isFreshDownload=true;
	        	 result=false;	        	 	
			 }
			
			// When the local file already matched, neither flag is set and result stays true, so
			// control goes straight to onComplete.
			if(isFreshDownload){				
				result=startDownload(relativeFileName, localFullName, srcHash, srcLength);
			}
			if(isContinueDonwload){
				
				result=this.resumeDownload(relativeFileName, localFullName, tempLength, srcLength);
				
			}
			if(result){
				if(listener!=null){
					// Read after the rename, so this is the size of the finished local file.
					listener.onComplete(relativeFileName, localFile.length());
				}
			}else{
				if(listener!=null){
					// -2: the download failed
					listener.onStatus(relativeFileName, ErrorCode.ERROR_FILE_DOWNLOAD_FAILED);
				}
			}
		}catch(InterruptedException exp){
			// Rethrown so the calling thread can stop; any other exception only yields false, with
			// no status callback.
			throw exp;
		}catch(Exception exp){
			result=false;
		}
	    return result;		
	}	

	/**
	 * Appends to the existing temp file from offset up to size, reusing the temp hash file already
	 * checked by download; any final file and its hash are deleted first.
	 */
	private boolean resumeDownload(String relativeFileName, String localFullName, long offset, long size) throws InterruptedException {
		
		boolean result = false;
		
		BufferedOutputStream outputStream = null;
		InputStream tempInputStream=null;
	    
		try{    
			
		    String localHashFileName=localFullName + ".hash";
			
			String temprarayFileName=localFullName + ".tmp";
			String temprarayHashFileName=temprarayFileName + ".hash";
			
			
			File localFile=new File(localFullName);
			File localHashFile=new File(localHashFileName);
			File temprarayFile=new File(temprarayFileName);
			File temprarayHashFile=new File(temprarayHashFileName);
			
			deleteFile(localFullName);
        	deleteFile(localHashFileName);    
			 String url = String.format("%s?responderId=download&action=content&src=%s&deviceId=%s&token=%d", baseUrl, URLEncoder.encode(relativeFileName, "UTF-8"), deviceId, token);
			 
			 outputStream=  new BufferedOutputStream(new FileOutputStream(temprarayFile, true));
			 long chunkSize=CHUNK_SIZE;
			for(int  startPosition=(int)offset; startPosition<size;){
				 // Only the last range is shortened, e.g. size 10,000,000 at startPosition
				 // 8,388,608 requests 1,611,392 bytes.
				 if(size-startPosition< CHUNK_SIZE){
					 chunkSize=size-startPosition;
				 }
				 String eachUrl=url+String.format("&offset=%d&length=%d",startPosition, chunkSize);
				 HttpGet httpGet = new HttpGet(eachUrl);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int resStatus=httpResponse.getStatusLine().getStatusCode();  //返回码
					long writtenSize=0;
					if(HttpStatus.SC_OK==resStatus){
						HttpEntity httpEntity = httpResponse.getEntity();
						tempInputStream = httpEntity.getContent();
						long length = httpEntity.getContentLength();				
						int byteread = 0;
						byte[] buffer = new byte[10240];										
						// Reads until the response's declared length is written, or until end of
						// stream when the server sends no Content-Length (length is -1).
						while(writtenSize<length || length<0){										
								byteread = tempInputStream.read(buffer, 0, buffer.length);
								if(byteread<0 && length<0){
									break;
								}
					            outputStream.write(buffer, 0, byteread);
					           writtenSize+=byteread;
					           // The offset advances by the bytes actually received, so the next
					           // range starts where this response really ended.
					           startPosition+=byteread;
					            ThreadTool.checkInterruped();
					            // Closing before renaming flushes the buffered data into the temp
					            // file; nulling outputStream keeps the finally block from closing
					            // it again.
					            if(startPosition==size){
					            	
					            	result=true;
					            	outputStream.close();
					            	temprarayFile.renameTo(localFile);
					            	temprarayHashFile.renameTo(localHashFile);
					            	outputStream=null;
					            }
					            if(listener!=null){
					            	listener.onProgress(relativeFileName, startPosition, size);
					            }
					        }
						tempInputStream.close();
						tempInputStream = null;
						// A response with no bytes would otherwise repeat the same offset forever,
						// so the loop stops and result stays false.
						if(writtenSize==0){
							this.notifyError("empty content");
							break;
						}
					}else{
						EntityUtils.consume(httpResponse.getEntity());
						this.notifyError("statecode fail "+resStatus);
						// A 404 returns true at once; any other non-200 status ends the loop with
						// false.
						if(resStatus==HttpStatus.SC_NOT_FOUND){
							return true;
						}
						break;//statecode fail 
					}	
	    	 }				
		}catch(InterruptedException exp){
			throw exp;
		}catch(Exception exp){
	    	this.notifyError(exp.getMessage());
	    }finally{
	    	if(outputStream!=null){
	    		try{
	    			outputStream.close();
	    		}catch(IOException ioexp){
	    			
	    		}
	    			
	    	}
	    	if (tempInputStream != null) {
	            try {
	            	tempInputStream.close();
	            } catch (IOException e) {
	            }
	        }
	    }
		return result;
	}
	
	 /**
     * 下载
     */
	private boolean startDownload(String relativeFileName, String localFullName, String srcHash, long srcLength ) throws InterruptedException {
		// Creates the parent directory, clears the final, temp and both hash files, then downloads
		// from offset 0 into a new temp file using the same range loop as resumeDownload.
		boolean result = false;
	    InputStream tempInputStream=null;
	    BufferedOutputStream outputStream = null;
	    //下载网络文件
	    
	    try{    
	    	
	    	String localHashFileName=localFullName + ".hash";
	    	
	    	String temprarayFileName=localFullName + ".tmp";
	    	String temprarayHashFileName=temprarayFileName + ".hash";
	    	
	    	
	    	File localFile=new File(localFullName);
	    	File localHashFile=new File(localHashFileName);
	    	File temprarayFile=new File(temprarayFileName);
	    	File temprarayHashFile=new File(temprarayHashFileName);
	    	File path=localFile.getParentFile(); 
	    	if(!path.exists()){   	
	    	   path.mkdirs();
	    	}
	    	deleteFile(localFullName);
        	deleteFile(localHashFileName);
	    	deleteFile(temprarayFileName);
	    	deleteFile(temprarayHashFileName);
	    	
	    	// The temp hash file is what a later download call compares with the server hash when
	    	// deciding whether to resume.
	    	FileOutputStream fileOutputStream = new FileOutputStream(temprarayHashFile);
			//此刻存入hash,后续应答以此为准
	    	try {
	    		fileOutputStream.write(srcHash.getBytes("UTF-8"));
	    	} finally {
	    		fileOutputStream.close();
	    	}
	    	
	    	
			 
	    	
			 //从零开始，需要写入hash
			 String url = String.format("%s?responderId=download&action=content&src=%s&deviceId=%s&token=%d", baseUrl, URLEncoder.encode(relativeFileName, "UTF-8"), deviceId, token);
			 // Opened without append, so the temp file starts empty.
			 outputStream=  new BufferedOutputStream(new FileOutputStream(temprarayFile));
			 long chunkSize=CHUNK_SIZE;
			 // If srcLength is 0 the loop never runs and the method returns false.
			 for(int  startPosition=0; startPosition<srcLength;){
				 if(srcLength-startPosition< CHUNK_SIZE){
					 chunkSize=srcLength-startPosition;
				 }
				 String eachUrl=url+String.format("&offset=%d&length=%d",startPosition, chunkSize);
				 HttpGet httpGet = new HttpGet(eachUrl);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					int resStatus=httpResponse.getStatusLine().getStatusCode();  //返回码
					long writtenSize=0;
					if(HttpStatus.SC_OK==resStatus){
						HttpEntity httpEntity = httpResponse.getEntity();
						tempInputStream = httpEntity.getContent();
						long length = httpEntity.getContentLength();				
						int byteread = 0;
						byte[] buffer = new byte[10240];										
						while(writtenSize<length || length<0){										
							 	byteread = tempInputStream.read(buffer, 0, buffer.length);
							 	if(byteread<0 && length<0){
							 		break;
							 	}
					            outputStream.write(buffer, 0, byteread);
					           writtenSize+=byteread;
					           startPosition+=byteread;
					            ThreadTool.checkInterruped();
					            if(startPosition==srcLength){					            	
					            	result=true;
					            	outputStream.close();
					            	temprarayFile.renameTo(localFile);
					            	temprarayHashFile.renameTo(localHashFile);
					            	outputStream=null;
					            }
					            if(listener!=null){
					            	listener.onProgress(relativeFileName, startPosition, srcLength);
					            }
					        }
						tempInputStream.close();
						tempInputStream = null;
						if(writtenSize==0){
							this.notifyError("empty content");
							break;
						}
					}else{
						EntityUtils.consume(httpResponse.getEntity());
						this.notifyError("statecode fail "+resStatus);
						if(resStatus==HttpStatus.SC_NOT_FOUND){
							return true;
						}
						
						break;//statecode fail 
					}	
		    	 }
	    }catch(InterruptedException exp){
			throw exp;
		}catch (Exception exp) {
	    	this.notifyError(exp.getMessage());
	    }finally{
	    	if(outputStream!=null){
	    		try{
	    			outputStream.close();
	    		}catch(IOException ioexp){
	    			
	    		}
	    			
	    	}
	    	if (tempInputStream != null) {
	            try {
	            	tempInputStream.close();
	            } catch (IOException e) {
	            }
	        }
	    }
	    return result;
	}
		
	
	/**
	 * Sends a POST with action=404; Boolean.parseBoolean makes only a body of "true" (any case)
	 * count as missing, and a non-200 status or a non-interrupt exception gives false.
	 */
	private boolean isMissing(String relativeFileName) throws InterruptedException {
		boolean result=false;		
		 InputStream inputStream = null;
		try {
			String url = String.format("%s?responderId=download&action=404&src=%s&deviceId=%s&token=%d", baseUrl, URLEncoder.encode(relativeFileName, "UTF-8"), deviceId, token);
			
			HttpPost httpPost = new HttpPost(url);
			HttpResponse httpResponse = httpClient.execute(httpPost);						
			int resStatus=httpResponse.getStatusLine().getStatusCode();  //返回码
			if (resStatus==HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent(); 
				long length = httpEntity.getContentLength();
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				int byteread = 0;
				byte[] buffer = new byte[1024];
				long writeSize=0;
				// Same read pattern as the content loops: stop after the declared length, or at
				// end of stream when the length is unknown.
				while(writeSize<length || length<0){										
					byteread = inputStream.read(buffer, 0, buffer.length);
					if(byteread<0 && length<0){
						break;
					}
		            byteArrayOutputStream.write(buffer, 0, byteread);
		            writeSize+=byteread;
		            ThreadTool.checkInterruped();
		        }
				byte[] data=byteArrayOutputStream.toByteArray();
				byteArrayOutputStream.close();
				byteArrayOutputStream=null;
				// The whole body must be exactly the word, since surrounding whitespace makes
				// parseBoolean return false.
				result=Boolean.parseBoolean(new String(data, "UTF-8"));		
			} else {
				EntityUtils.consume(httpResponse.getEntity());
			}
			
		}catch(InterruptedException exp){
			throw exp;
		}catch (Exception e) {
			
		}finally {
            if (inputStream != null) {
                try {inputStream.close();} catch (IOException e) {}
            }
		}		
		return result;
	}
	/**
	 * Returns the raw UTF-8 body of a 200 response; returns null for any other status or for a
	 * non-interrupt exception.
	 */
	private String fetchFileInfo(String relativeFileName) throws InterruptedException {		
			   InputStream inputStream = null;
			   String fileInfo=null;
				try {
					
					String url = String.format("%s?responderId=download&action=fileinfo&src=%s&deviceId=%s&token=%d", baseUrl, URLEncoder.encode(relativeFileName, "UTF-8"), deviceId, token);			
					
					HttpPost httpPost = new HttpPost(url);
					
					HttpResponse httpResponse = httpClient.execute(httpPost);						
					int resStatus=httpResponse.getStatusLine().getStatusCode();  //返回码
					if (resStatus==HttpStatus.SC_OK) {
						HttpEntity httpEntity = httpResponse.getEntity();
						inputStream = httpEntity.getContent(); 
						long length = httpEntity.getContentLength();
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					
						int byteread = 0;
						byte[] buffer = new byte[1024];
						long writeSize=0;
						while(writeSize<length || length<0){										
							byteread = inputStream.read(buffer, 0, buffer.length);
							if(byteread<0 && length<0){
								break;
							}
				            byteArrayOutputStream.write(buffer, 0, byteread);
				            writeSize+=byteread;
				            ThreadTool.checkInterruped();
				        }
						
						byte[] data=byteArrayOutputStream.toByteArray();
						
						byteArrayOutputStream.close();
						byteArrayOutputStream=null;
						fileInfo= new String(data, "UTF-8");
					} else {
						// Releases the connection; fileInfo stays null, which download treats as
						// failure.
						EntityUtils.consume(httpResponse.getEntity());
					}
					
				}catch(InterruptedException exp){
					throw exp;
				}catch (Exception e) {
					
				}finally {
		            if (inputStream != null) {
		                try {inputStream.close();} catch (IOException e) {}
		            }
				}
		
		return fileInfo;
	}
	
	/**
	 * Reads a small text file whole, using available() as its size and the platform default
	 * charset; returns null when the file is missing or reading fails.
	 */
	private static String readFile(String fullFileName){
		String result=null;
		try {
			File file  =  new File(fullFileName);
		    if(file.exists()) {
		    	FileInputStream fis = new FileInputStream(file);
		    	try {
		    		int length=fis.available();
		    		byte [] buffer = new byte[length];
		    		fis.read(buffer, 0, length);
		    		result = new String(buffer);
		    	} finally {
		    		fis.close();
		    	}
		    }else{
		    	result=null;
		    }
		}catch (Exception e) {
		}
		return result;
	}
	/**
	 * Returns true when the file was absent or was deleted; every caller here ignores the result.
	 */
	private static boolean deleteFile(String name){
		File file= new File(name);
		if(file.exists()){
			return file.delete();		
		}
		return true;
	}
	/**
	 * Forwards the message to the listener's onError when a listener is set; otherwise the message
	 * is dropped.
	 */
	private void notifyError(String msg){
		
		if(this.listener!=null){
			listener.onError(msg);
		}
		
	}
}
