/*
 * Holds one image thumbnail: a name, a MIME type, a stream with the image bytes and a length, all
 * set only in the constructor and read back through getters.
 */
package com.belvodex.epb.ipb.efolder;

import com.belvodex.ipb.base.annotations.CanInvoke;

import java.io.InputStream;

@CanInvoke
public class Thumbnail
{
	private String name;

	private String mimeType;

	/**
	 * The stream is handed out as is, so the first caller to read it consumes it; the length is
	 * stored separately rather than measured from the stream.
	 */
	private InputStream imageInStream;
	private long length;

	public Thumbnail(String name, String mimeType, InputStream imageInStream, long length)
	{
		this.name = name;
		this.mimeType = mimeType;
		this.imageInStream = imageInStream;
		this.length = length;
	}

	public String getName()
	{
		return name;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public InputStream getImageInStream()
	{
		return imageInStream;
	}

	public long getLength()
	{
		return length;
	}

}
