/*
 * Describes one upload: the file, the form field name it is sent under, and extra text fields sent
 * with it.
 */
package com.belvirix.frwe.utils.net;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/****
 * 上传文件描述;同时也可以代表post方法需要的参数集合
 * 
 */
public class FileDesc implements Serializable {
	public File file;
	public List<NameValuePair> pairs = new ArrayList<NameValuePair>();
	public String fileParam;
}
