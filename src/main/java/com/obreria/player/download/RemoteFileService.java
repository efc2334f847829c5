/*
 * Fetches remote files into local paths over a shared HTTP client, keeping a sidecar hash file
 * beside each download so later calls can skip, restart or resume it. download first asks the
 * server whether the source is missing, then fetches its hash and compares it with the local
 * dst.hash or dst.tmp.hash. From that it picks a full GET, or a ranged GET that appends to
 * dst.tmp. Bytes land in dst.tmp and the hash in dst.tmp.hash, and both are renamed to dst and
 * dst.hash only after the body is read. Progress, errors and final status go to the optional
 * listener.
 */
package com.obreria.player.download;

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
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * Downloads files from the remote server.
 */
public final class RemoteFileService implements FileService {
	/** The base url. */
	private String baseUrl = "";

	/** The http client. */
	private HttpClient httpClient;
	
	/**
	 * May be null; each callback site checks it first.
	 */
	private DownloadListener listener;

	/**
	 * Instantiates a new remote file service.
	 * 
	 * @param baseUrl
	 *            the base url
	 */
	public RemoteFileService(String baseUrl, DownloadListener listener, HttpClient httpClient) {
		this.baseUrl = baseUrl;
		this.listener = listener;
		this.httpClient = httpClient;
	}

	/**
	 * 重新续传文件 *.
	 * 
	 * @param src
	 *            the src
	 * @param dst
	 *            the dst
	 * @return true, if successful
	 */
	private boolean resumeFile(String src, String dst, long startPos) {
		
		String url = "";
		File file = null;
		FileOutputStream fout = null;
		BufferedOutputStream bufout = null;
		InputStream in = null;
		String hashDst = "";
		File fileHash = null;
		File tmpFile = null;
		String tmpFileHash = "";
		String etag = "";
		
		try
		{
			// Drops the last eight characters of baseUrl and appends src percent-encoded as a URI
			// path, so a space becomes %20; a baseUrl shorter than eight characters throws here
			// and the method returns false.
			url = String.format("%s%s", baseUrl.substring(0, baseUrl.length() - 8),
				new URI(null, null, src, null).toASCIIString());
			
			/*HEAD*/
			HttpHead headReq = new HttpHead(url);
			// The HEAD request only serves to learn the ETag; any status but 200 fails the resume.
			HttpResponse headResp = this.httpClient.execute(headReq);
			int statusCode = headResp.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK)
			{
				notifyError("statecode fail" + statusCode);
				return false;
			}
			
			if (headResp.getLastHeader("ETag") != null)
			{
				etag = headResp.getLastHeader("ETag").getValue();
			}
			
			HttpGet req = new HttpGet(url);
			// If-Range asks the server to honour the range only while the ETag still matches;
			// otherwise it sends the whole file with 200, which the next check rejects.
			if (etag.length() > 0)
			{
				req.addHeader("If-Range", etag);
			}
			// Open-ended range starting at the bytes already on disk, e.g. startPos 4000 gives
			// bytes=4000-.
			req.addHeader("Range", "bytes=" + startPos + "-");
			HttpResponse resp = this.httpClient.execute(req);
			statusCode = resp.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_PARTIAL_CONTENT)
			{
				EntityUtils.consume(resp.getEntity());
				notifyError("statecode fail" + statusCode);
				return false;
			}
			
			if (statusCode == HttpStatus.SC_NOT_FOUND)
			{
			    this.notifyError("statecode fail" + statusCode);
			    return true;
			}
			
			/*get http stream*/
			HttpEntity httpEntity = resp.getEntity();
			in = httpEntity.getContent();
			// Content length of the remaining part only, or negative when the server does not
			// state it.
			long length = httpEntity.getContentLength();
			int count = 0;

			int size = 10240;
			byte[] dataBuf = new byte[size];
			int readBytes = 0;

			hashDst = dst + ".hash";
			String tmpDst = dst + ".tmp";
			tmpFileHash = tmpDst + ".hash";
			
			file = new File(dst);
			fileHash = new File(hashDst);
			tmpFile = new File(tmpDst);
			File tmpFileHashFile = new File(tmpFileHash);
			
			File par = file.getParentFile();
			if (!par.exists())
			{
				par.mkdirs();
			}
			
			// Append mode keeps the partial bytes already in dst.tmp ahead of the new ones.
			fout = new FileOutputStream(tmpFile, true);
			bufout = new BufferedOutputStream(fout);

			// With a known length the loop runs until count reaches it; with an unknown length it
			// runs until read reports end of stream.
			while (count < length || length < 0)
			{
				readBytes = in.read(dataBuf, 0, size);
				if (readBytes < 0 && length < 0)
				{
					break;
				}
				bufout.write(dataBuf, 0, readBytes);
				count = count + readBytes;
				
				ThreadTool.checkInterruped();
				
				if (listener != null)
				{
				    // Both figures add startPos so listeners see whole-file numbers: 4000 bytes on
				    // disk plus 6000 remaining reports 10000 as the total.
				    listener.onProgress(src, count + startPos, length + startPos);
				}
			}

			bufout.close();
			bufout = null;
			// The rename comes only after the loop finishes and the stream is closed;
			// dst.tmp.hash, written by an earlier full download, becomes dst.hash.
			tmpFile.renameTo(file);
			tmpFileHashFile.renameTo(fileHash);

		}
		catch (InterruptedException ex)
		{
			// Interruption escapes unchecked so the caller stops; every other exception becomes a
			// false result with its message sent to the listener.
			throw sneakyThrow(ex);
		}
		catch (Exception ex)
		{
			notifyError(ex.getMessage());
			return false;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException exinner)
				{
				}
			}

			if (bufout != null)
			{
				try
				{
					bufout.close();
				}
				catch (IOException exinner)
				{
				}
			}

		}
		
		return true;
	}

	/**
	 * 从服务端下载文件.
	 * 
	 * @param src
	 *            the src
	 * @param dst
	 *            the dst
	 * @return true, if successful
	 */
	private boolean downloadFile(String src, String dst, String hash) {
		
		String url = "";
		File file = null;
		FileOutputStream fout = null;
		BufferedOutputStream bufout = null;
		InputStream in = null;
		String hashDst = "";
		File fileHash = null;
		File tmpFile = null;
		String tmpFileHash = "";
		
		try
		{
			// Same URL scheme as resumeFile: baseUrl minus its last eight characters plus the
			// encoded src path.
			url = String.format("%s%s", baseUrl.substring(0, baseUrl.length() - 8),
					new URI(null, null, src, null).toASCIIString());
			
			HttpGet req = new HttpGet(url);
			HttpResponse resp = this.httpClient.execute(req);
			int statusCode = resp.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK)
			{
				EntityUtils.consume(resp.getEntity());
				notifyError("statecode fail" + statusCode);
				
				// A 404 still reports the error but returns true, so download goes on to report
				// completion rather than failure.
				if (statusCode == HttpStatus.SC_NOT_FOUND)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			
			/*get http stream*/
			HttpEntity httpEntity = resp.getEntity();
			in = httpEntity.getContent();
			long length = httpEntity.getContentLength();
			int count = 0;

			int size = 10240;
			byte[] dataBuf = new byte[size];
			int readBytes = 0;

			hashDst = dst + ".hash";
			String tmpDst = dst + ".tmp";
			tmpFileHash = tmpDst + ".hash";
			
			file = new File(dst);
			fileHash = new File(hashDst);
			tmpFile = new File(tmpDst);
			File tmpFileHashFile = new File(tmpFileHash);
			
			File par = file.getParentFile();
			if (!par.exists())
			{
			    par.mkdirs();
			}
			
			// Clears every earlier copy, finished or partial, so the new file and hashes start
			// empty.
			deleteFile(dst);
			deleteFile(hashDst);
			deleteFile(tmpDst);
			deleteFile(tmpFileHash);
			
			/*write hash*/
			fout = new FileOutputStream(tmpFileHashFile);
			fout.write(hash.getBytes("UTF-8"));
			
			bufout = new BufferedOutputStream(new FileOutputStream(tmpFile));

			while (count < length || length < 0)
			{
				readBytes = in.read(dataBuf, 0, size);
				if (readBytes < 0 && length < 0)
				{
					break;
				}
				bufout.write(dataBuf, 0, readBytes);
				count = count + readBytes;
				
				ThreadTool.checkInterruped();
				
				if (listener != null)
				{
				    // length is negative when unknown, so listeners may then receive a negative
				    // total.
				    listener.onProgress(src, count, length);
				}
			}
			
			fout.close();
			fout = null;
			
			bufout.close();
			bufout = null;
			// Both renames follow closing the streams, moving the finished file and its hash into
			// place together.
			tmpFile.renameTo(file);
			tmpFileHashFile.renameTo(fileHash);

		}
		catch (InterruptedException ex)
		{
			throw sneakyThrow(ex);
		}
		catch (Exception ex)
		{
			notifyError(ex.getMessage());
			return false;
		}
		finally
		{
			if (fout != null)
			{
				try
				{
					fout.close();
				}
				catch (IOException exinner)
				{
				}
			}
			
			if (bufout != null)
			{
				try
				{
					bufout.close();
				}
				catch (IOException exinner)
				{
				}
			}

			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException exinner)
				{
				}
			}
		}
		
		return true;
	}

	/**
	 * Asks the server's downloadFile responder with action=404 whether src is missing; true only
	 * for a 200 reply whose UTF-8 body parses as true, false on any other status or error.
	 * Interruption is rethrown.
	 */
	private boolean is404(String src) throws InterruptedException {

		boolean ret = false;
		InputStream in = null;
		try{
			String url = String.format("%s?responderId=downloadFile&src=%s&action=404", baseUrl,
					URLEncoder.encode(src, "UTF-8"));
			HttpPost post = new HttpPost(url);
			HttpResponse response = this.httpClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
	
			/* verify the connection status */
			if (statusCode != HttpStatus.SC_OK){
				EntityUtils.consume(response.getEntity());
				return false;
			}
			
			/*get http stream*/
			HttpEntity httpEntity = response.getEntity();
			in = httpEntity.getContent();
			long length = httpEntity.getContentLength();
			int count = 0;
			
			int size = 1024;
			byte[] dataBuf = new byte[size];
			int readBytes = 0;
			ByteArrayOutputStream bufout = new ByteArrayOutputStream();
			
			// Collects the whole body in memory with the same known-or-unknown length loop as the
			// file transfers.
			while (count < length || length < 0)
			{
				readBytes = in.read(dataBuf, 0, size);
				if (readBytes < 0 && length < 0)
				{
					break;
				}
				bufout.write(dataBuf, 0, readBytes);
				count = count + readBytes;
				
				ThreadTool.checkInterruped();
			}
			
			byte[] buffer = bufout.toByteArray();
			bufout.close();
			
			ret = Boolean.parseBoolean(new String(buffer, "UTF-8"));
		}
		catch(InterruptedException e)
		{
			throw e;
		}
		catch(Exception e){
			ret = false;
		}
		finally{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException exinner)
				{
				}
			}
		}
		
		return ret;
		
	}
	
	/**
	 * Fetch the server-side hash of a file, null on failure.
	 * 
	 * @param src
	 *            the src
	 * @return the string
	 */
	private String fetchHash(String src) throws InterruptedException {
		String ret = null;
		InputStream in = null;
		try{
			String url = String.format("%s?responderId=downloadFile&src=%s&action=hash", baseUrl,
					URLEncoder.encode(src, "UTF-8"));
			HttpPost post = new HttpPost(url);
			HttpResponse response = this.httpClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
	
			/* verify the connection status */
			if (statusCode != HttpStatus.SC_OK){
				EntityUtils.consume(response.getEntity());
				// ret is still null here, which download treats as failure.
				return ret;
			}
			
			/*get http stream*/
			HttpEntity httpEntity = response.getEntity();
			in = httpEntity.getContent();
			long length = httpEntity.getContentLength();
			int count = 0;
			
			int size = 1024;
			byte[] dataBuf = new byte[size];
			int readBytes = 0;
			ByteArrayOutputStream bufout = new ByteArrayOutputStream();
			
			while (count < length || length < 0)
			{
				readBytes = in.read(dataBuf, 0, size);
				if (readBytes < 0 && length < 0)
				{
					break;
				}
				bufout.write(dataBuf, 0, readBytes);
				count = count + readBytes;
				
				ThreadTool.checkInterruped();
			}
			
			byte[] buffer = bufout.toByteArray();
			bufout.close();
			
			// The body is kept untrimmed; download compares it to the sidecar text with equals, so
			// any whitespace difference forces a full download, and an empty body fails the call.
			ret = new String(buffer, "UTF-8");
		}
		catch(InterruptedException e)
		{
			throw e;
		}
		catch(Exception e){
			ret = null;
		}
		finally{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException exinner)
				{
				}
			}
		}
		
		return ret;
	}

	/**
	 * Read file.
	 * 
	 * @param filePath
	 *            the file path
	 * @return the string
	 */
	private static String readFile(String filePath) {
		// Returns null when the file is missing or cannot be read, which makes download's hash
		// comparison fail.
		String retVal = null;
		FileInputStream inStr = null;
		File f = null;

		try
		{
			f = new File(filePath);
			if (f.exists())
			{
				inStr = new FileInputStream(f);
				try
				{
					// available() is taken as the file size and the content is read in a single
					// call, decoded with the platform charset.
					int iNumBytes = inStr.available();
					byte[] bData = new byte[iNumBytes];
					inStr.read(bData, 0, iNumBytes);
					retVal = new String(bData);
				}
				finally
				{
					inStr.close();
				}
			}
		}
		catch (Exception e)
		{
		}

		return retVal;
	}

	/**
	 * Delete file.
	 * 
	 * @param filePath
	 *            the file path
	 * @return the boolean value
	 */
	private static boolean deleteFile(String filePath) {
		File f = new File(filePath);
		// A file that is already absent counts as deleted.
		return f.exists() ? f.delete() : true;
	}
	
	/**
	 * Forwards msg to the listener's onError, doing nothing when no listener was given.
	 */
	private void notifyError(String msg)
	{
	    if (listener != null)
	    {
	        listener.onError(msg);
	    }
	}
	
	/* (non-Javadoc)
	 * @see com.obreria.player.download.FileService#listFiles(java.lang.String)
	 */
	@Override
	public final ArrayList<String> listFiles(String dir) {
		ArrayList<String> ret = new ArrayList<String>();
		InputStream in = null;
		try{
			// dir is URL-encoded as UTF-8 into the query for the list action.
			String url = String.format("%s?responderId=downloadFile&action=list&dir=%s", baseUrl, URLEncoder.encode(dir, "UTF-8"));
			HttpPost post = new HttpPost(url);
			HttpResponse response = this.httpClient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
	
			/*verify the connection status*/
			if (statusCode != HttpStatus.SC_OK){
				EntityUtils.consume(response.getEntity());
				return ret;
			}
			
			/*get http stream*/
			HttpEntity httpEntity = response.getEntity();
			in = httpEntity.getContent();
			
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			
			String line = "";
			// Each response line becomes one entry, decoded with the platform charset.
			while ((line = br.readLine()) != null)
			{
			    ret.add(line);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			// Any failure, even partway through reading, yields an empty list instead of a partial
			// one.
			ret = new ArrayList<String>();
		}
		finally{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException exinner)
				{
					exinner.printStackTrace();
				}
			}
		}
		
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obreria.player.download.FileService#download(java.lang.String, java.lang.String)
	 */
	@Override
	public final boolean download(String src, String filePath) {
		
		boolean ret = true;
		File file = null;
		String hashDst = "";
		String tmpFileHash = "";
		String hash = "";
		String localHash = null;
		boolean fileExists = false;
		boolean hashMatch = false;
		boolean breakpointResume = false;
		long breakPos = 0;
		boolean fullDownload = false;
		
		try
		{
			/*check if 404*/
			if (this.is404(src)){
				/*status failed for 404 error*/
				if (listener != null)
				{
				    // A missing source is reported through onStatus and onError, yet ret stays
				    // true and nothing is fetched.
				    listener.onStatus(src, ErrorCode.ERROR_FILE_NOT_FOUND);
				}
				
				notifyError(src + " 404");
			}
			else
			{
				/*fetch hash*/
				hash = this.fetchHash(src);
				// Without a server hash no local copy can be compared, so the call fails before
				// touching any files.
				if (hash == null || hash.equals(""))
				{
					return false;
				}
				
				hashDst = filePath + ".hash";
				tmpFileHash = filePath + ".tmp.hash";
				
				/*whether file exists*/
				localHash = readFile(hashDst);
				file = new File(filePath);
				if (file.exists())
				{
					fileExists = true;
					hashMatch = hash.equals(localHash);
					if (!hashMatch)
					{
						deleteFile(filePath);
						deleteFile(hashDst);
					}
				}
				else
				{
				    File tmpFile = new File(filePath + ".tmp");
					if (tmpFile.exists() && hash.equals(readFile(tmpFileHash)))
					{
						breakpointResume = true;
						breakPos = tmpFile.length();
					}
					else
					{
						// A temp file whose hash sidecar is absent or differs is removed together
						// with that sidecar, and the file is then fetched in full.
						deleteFile(filePath + ".tmp");
						deleteFile(tmpFileHash);
					}
				}
				
				// No file and no resumable temp, or a file with a mismatched hash, means a full
				// fetch; a matching temp resumes; an existing file with a matching hash skips all
				// transfer and reports completion with its current length.
				if (!fileExists && !breakpointResume)
				{
					fullDownload = true;
				}
				else if (fileExists && !hashMatch)
				{
					fullDownload = true;
				}
				
				/*file whole downloading*/
				if (fullDownload)
				{
					ret = this.downloadFile(src, filePath, hash);
				}
				/*breakpoint resuming*/
				else if (breakpointResume)
				{
					ret = this.resumeFile(src, filePath, breakPos);
				}
				
				/*status sucess or failed*/
				if (ret)
				{
				    if (listener != null)
				    {
				        // Reports the size on disk, which for a skipped transfer is the existing
				        // file's length.
				        listener.onComplete(src, new File(filePath).length());
				    }
				}
				else
				{
				    if (listener != null)
				    {
				        listener.onStatus(src, ErrorCode.ERROR_FILE_DOWNLOAD_FAILED);
				    }
				}
			}
		}
		catch(InterruptedException e)
		{
			// InterruptedException from the probes or transfers is rethrown unchecked, since this
			// override declares no checked exceptions.
			throw sneakyThrow(e);
		}
		catch(Exception e)
		{
			ret = false;
		}
		
		return ret;
	}

	/* Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is thrown as is; the
		// declared RuntimeException return only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
