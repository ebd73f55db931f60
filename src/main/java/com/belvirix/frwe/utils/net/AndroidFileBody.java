/*
 * Multipart file part that streams its file in 4096-byte chunks and counts the bytes written. When
 * built with a FileProgressListener, it reports the running total together with its FileDesc after
 * each chunk. The other constructors set no listener, so they report nothing.
 */
package com.belvirix.frwe.utils.net;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.FileBody;

/**
 * Apache httpclient上传文件，显示进度
 */
public class AndroidFileBody extends FileBody
{
	/**
	 * 记录上传进度
	 */
	private long transferLength = 0;
	private FileDesc fd = null;
	private FileProgressListener listener = null;

	public AndroidFileBody(FileDesc fd, FileProgressListener l)
	{
		super(fd.file);
		this.fd = fd;
		this.listener = l;
	}

	public AndroidFileBody(FileDesc fd, String mimeType)
	{
		super(fd.file, mimeType);
		this.fd = fd;
	}

	public AndroidFileBody(FileDesc fd, String mimeType, String charset)
	{
		super(fd.file, mimeType, charset);
		this.fd = fd;
	}

	public AndroidFileBody(FileDesc fd, String filename, String mimeType, String charset)
	{
		super(fd.file, filename, mimeType, charset);
		this.fd = fd;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException
	{

		if (out == null)
			throw new IllegalArgumentException("Output stream may not be null");
		InputStream in = new FileInputStream(getFile());
		try
		{
			byte[] tmp = new byte[4096];
			int l;
			// For a 10000-byte file the reads give 4096, 4096 and 1808 bytes, so the listener sees
			// 4096, 8192 and 10000.
			while ((l = in.read(tmp)) != -1)
			{
				out.write(tmp, 0, l);
				transferLength += l;
				if (listener != null)
				{
					listener.onProgress(fd, transferLength);
				}
			}
			out.flush();
		}
		finally
		{
			// Runs even if a write throws, so the file is closed.
			in.close();
		}
	}

	/**
	 * 获取已传输的字节数，在APP端显示进度用。
	 */
	public long getTransferLength()
	{
		return transferLength;
	}

}
