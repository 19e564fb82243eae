/*
 * Reads a JSON configuration file from a directory into one JSONObject, wraps each top-level
 * scalar entry in a typed CfgValue, and serializes that object back to a file. The CfgValue
 * wrappers are inner classes that hold a reference to the object from the last load, so calling
 * modify on a wrapper changes exactly what write later saves. Each load clears and rebuilds the
 * property list, so wrappers from an earlier load no longer belong to the list. Both load and
 * write are synchronized on the editor instance.
 */
package com.galtefen.facelytics.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FacelyticsConfigEditor {
	
	/**
	 * Directory and filename of the most recent load call. They are stored before any reading, so
	 * they stay set even when the read throws.
	 */
	private String mLastConfigPath;

	public String getLastConfigPath() {
		return mLastConfigPath;
	}

	public String getLastFilename() {
		return mLastFilename;
	}

	private String mLastFilename;
	
	/**
	 * Returns the entry names that pass the filter. A path that is not a directory, including one
	 * that does not exist, gives an empty array.
	 */
	public static String[] getAllFiles(String _configPath, FilenameFilter _filter)
	{
		File f = new File(_configPath);
		if(f.isDirectory())
		{
			return f.list(_filter);
		}
		else
		{
			return new String[0];
		}
	}
	
	public FacelyticsConfigEditor()
	{
		super();
	}
	
	public synchronized boolean load(String _configPath, String _fileName) throws IOException, JSONException
	{
		
		
		mLastConfigPath = _configPath;
		mLastFilename = _fileName;

		FileInputStream fis = null;
		// Resetting the object and the list first means a failed or empty read leaves nothing from
		// the previously loaded file.
		mCurrentObject = null;
		
		mProperties.clear();
		
		try
		{
			File f =new File(_configPath +File.separator+_fileName);
			
			fis = new FileInputStream(f);
			String content = null;
			
			try
			{
				content = IOUtils.toString(fis);
			}
			catch(NoClassDefFoundError e)
			{
				// commons-io missing at runtime: read the file line by line
				StringBuilder builder = new StringBuilder();
				BufferedReader reader = null;
				try
				{
				    reader = new BufferedReader(new FileReader(f));
				    String line = null;
				    while ((line = reader.readLine()) != null) {
				        builder.append(line);
				    }
				    
				    content = builder.toString();
				}
				finally
				{
					if(reader!=null)
					{
						reader.close();
					}
				}
			}
			
			// An empty file leaves mCurrentObject null, so load returns false with an empty
			// property list.
			if(content != null && content.length() > 0)
			{
				mCurrentObject = new JSONObject(content);
			}
			
			content = null;
			f = null;
		}
		finally
		{
			if(fis != null)
			{
				fis.close();
			}
		}
		
		if(mCurrentObject != null)
		{
			// Only keys whose values are String, Boolean, Integer, Double, Float or Long get a
			// wrapper. Nested objects, arrays and JSON nulls stay in the object and are written
			// back, but they cannot be edited through the list.
			Iterator<?> ite = mCurrentObject.keys();
			
			while(ite.hasNext())
			{
				String str = ite.next().toString();
				
				if(mCurrentObject.get(str) instanceof String)
				{
					mProperties.add(new CfgString(mCurrentObject, str));
				}
				else if(mCurrentObject.get(str) instanceof Boolean)
				{
					mProperties.add(new CfgBoolean(mCurrentObject, str));
				}
				else if(mCurrentObject.get(str) instanceof Integer)
				{
					mProperties.add(new CfgInteger(mCurrentObject, str));
				}
				else if(mCurrentObject.get(str) instanceof Double)
				{
					mProperties.add(new CfgDouble(mCurrentObject, str));
				}
				else if(mCurrentObject.get(str) instanceof Float)
				{
					mProperties.add(new CfgFloat(mCurrentObject, str));
				}
				else if(mCurrentObject.get(str) instanceof Long)
				{
					mProperties.add(new CfgLong(mCurrentObject, str));
				}
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * Saves the object from the last load, as compact single-line JSON, to a path that may differ
	 * from the loaded one. It returns true once the text has been written.
	 */
	public synchronized boolean write(String _configPath, String _fileName) throws IOException
	{
		FileOutputStream fis = null;
		boolean result = false;
		try
		{
			File f = new File(_configPath +File.separator+_fileName);
			fis = new FileOutputStream(f);
			String str = mCurrentObject.toString();
			
			try
			{
				IOUtils.write(str, fis);
				result = true;
			}
			catch(NoClassDefFoundError e)
			{
				// commons-io missing at runtime: write with a plain FileWriter
				FileWriter out = null;
				try
				{
					out = new FileWriter(f);
					out.write(str);
					result = true;
				}
				finally
				{
					if(out!=null)
					{
						out.close();
					}
				}
			}
		}
		finally
		{
			if(fis != null)
			{
				fis.close();
			}
		}
		return result;
	}
	
	/**
	 * Rebuilt by every load. getProperties returns this list itself rather than a copy.
	 */
	private List<CfgValue<?>> mProperties = new ArrayList<FacelyticsConfigEditor.CfgValue<?>>();
	private JSONObject mCurrentObject;

	public List<CfgValue<?>> getProperties()
	{
		return mProperties;
	}
	
	
	
	/**
	 * Typed view of one key in the shared JSONObject. The modified flag is set only when doModify
	 * reports a change, and the wrapper never clears it; a new load creates fresh wrappers
	 * instead.
	 */
	public abstract class CfgValue<E>
	{
		protected JSONObject data;
		protected String propName;
		protected boolean modified = false;
		
		public CfgValue(JSONObject _data, String _propName)
		{
			this.data = _data;
			this.propName = _propName;
		}
		
		public String getPropName() {
			return propName;
		}

		@SuppressWarnings("unchecked")
		public E getValue() throws JSONException {
			// The cast is not checked here. A value whose runtime type differs from E fails with
			// ClassCastException only where the caller assigns the result.
			return (E) data.get(propName);
		}

		public void modify(E _newValue) throws JSONException {
			if(doModify(_newValue))
			{
				modified = true;
			}
		}
		
		protected abstract boolean doModify(E _newValue) throws JSONException;

		public boolean isModified() {
			return modified;
		}
	}
	
	public class CfgBoolean extends CfgValue<Boolean>
	{
		public CfgBoolean(JSONObject _data, String _propName) {
			super(_data, _propName);
		}

		@Override
		protected boolean doModify(Boolean _newValue) throws JSONException {
			data.put(propName, _newValue);
			return true;
		}
	}
	
	public class CfgInteger extends CfgValue<Integer>
	{
		public CfgInteger(JSONObject _data, String _propName) {
			super(_data, _propName);
		}

		@Override
		protected boolean doModify(Integer _newValue) throws JSONException {
			data.put(propName, _newValue);
			return true;
		}
	}
	
	public class CfgString extends CfgValue<String>
	{
		public CfgString(JSONObject _data, String _propName) {
			super(_data, _propName);
		}

		@Override
		protected boolean doModify(String _newValue) throws JSONException {
			data.put(propName, _newValue);
			return true;
		}
	}
	
	public class CfgDouble extends CfgValue<Double>
	{
		public CfgDouble(JSONObject _data, String _propName) {
			super(_data, _propName);
		}

		@Override
		protected boolean doModify(Double _newValue) throws JSONException {
			data.put(propName, _newValue);
			return true;
		}
	}
	
	public class CfgLong extends CfgValue<Long>
	{
		public CfgLong(JSONObject _data, String _propName) {
			super(_data, _propName);
		}

		@Override
		protected boolean doModify(Long _newValue) throws JSONException {
			data.put(propName, _newValue);
			return true;
		}
	}
	
	public class CfgFloat extends CfgValue<Float>
	{
		public CfgFloat(JSONObject _data, String _propName) {
			super(_data, _propName);
		}

		@Override
		protected boolean doModify(Float _newValue) throws JSONException {
			data.put(propName, _newValue);
			return true;
		}
	}

}
