/*
 * Static Android helpers: manifest permission lookup, device model and network checks, API level
 * tests, a cached operator label, and copying zip assets into app storage. copyDataAssets compares
 * each zip asset with any copy already on disk through fileToMD5, which builds its hex text with
 * convertHashToString. It skips an unchanged file, otherwise copies it and passes it to unpackZip,
 * which extracts the entries into the same folder. A zip that fails to unpack is deleted.
 */
package com.galtefen.noyau.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.galtefen.noyau.debug.KLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class KUtils {
	
	/** Verify if Manifest contains the permission if argument<br>
	 * RQ: to use to verify Google play service add-on in manifest, like: "com.google.android.providers.gsf.permission.READ_GSERVICES"
	 * @return true if the permission is enabled under Manifest*/
	public static boolean hasPermission(Context ctx, String permission){
		try{
			// GET_PERMISSIONS is needed for requestedPermissions to be filled; any exception, such
			// as an unknown package, is logged and gives false.
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
			if(info.requestedPermissions!=null)
			{
				// The match is exact and case sensitive.
				for(String p: info.requestedPermissions)
					if(p.equals(permission))
						return true;
			}
			return false;
		}catch(Exception e){
			e.printStackTrace();}
		return false;
	}

	// ------
	// Getter
	// ------
	public static boolean is_Nexus4Model(){
		String model="mako";
		// True when the product or model name equals either value, ignoring case.
		if( Build.PRODUCT.equalsIgnoreCase(model) || Build.MODEL.equalsIgnoreCase(model) || Build.PRODUCT.equalsIgnoreCase(model) )
			return true;
		
		model="occam";
		if( Build.PRODUCT.equalsIgnoreCase(model) || Build.MODEL.equalsIgnoreCase(model) || Build.PRODUCT.equalsIgnoreCase(model) )
			return true;
		return false;
	}

	/** Return if the device is connect to Internet */
	public static boolean isNetworkAvailable(Context _ctx){
		ConnectivityManager connectivityManager = (ConnectivityManager)_ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when there is no default network, so both no network and
		// a network that is not connected give false.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetworkInfo != null && activeNetworkInfo.isConnected())
			return true;
		return false;
	}
	
	
	

	// /////////////////////////////////////
	// //        Compatibilité API        //
	// /////////////////////////////////////
	public static boolean apiCheck_isGreaterThan_10(){
		// Strictly above GINGERBREAD_MR1 (API 10) means API 11 or higher; the other checks use >=
		// against API 14, 18 and 21.
		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1)
			return true;
		return false;
	}
	public static boolean apiCheck_isGreaterThanOrEquals_14(){
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return true;
		return false;
	}
	public static boolean apiCheck_isGreaterThanOrEquals_18(){
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2)
			return true;
		return false;
	}
	public static boolean apiCheck_isGreaterThanOrEquals_21(){
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
			return true;
		return false;
	}
	
	
	// /////////////////////////////////////
	// //            DATA OPERATOR        //
	// /////////////////////////////////////
	private static String bufferOperator;
	public static String getOperator(Context _ctx) {
		// The first computed label is kept in a static field and returned for every later call, so
		// later changes of network operator or context are not seen.
		if(bufferOperator!=null)
			return bufferOperator;
		String result="";
		TelephonyManager telephonyManager = (TelephonyManager)_ctx.getSystemService(Context.TELEPHONY_SERVICE);
		int type = telephonyManager.getPhoneType();
		// A phone type outside these four cases adds no prefix; a GSM phone gives "[GSM]" followed
		// by the network operator name.
		switch(type) {
		case (TelephonyManager.PHONE_TYPE_CDMA):
			result+="[CDMA]";
			break;
		case (TelephonyManager.PHONE_TYPE_GSM):
			result+="[GSM]";
			break;
		case (TelephonyManager.PHONE_TYPE_SIP):
			result+="[SIP]";
			break;
		case (TelephonyManager.PHONE_TYPE_NONE):
			result+="[none]";
			break;
		}
		result+=telephonyManager.getNetworkOperatorName();
		bufferOperator=result;
		return result;
	}
	
	
	// /////////////////////////////////////
	// //        FICHIERS ASSETS          //
	// /////////////////////////////////////
	/** Copies the zip files of the asset folder into the app files directory and unpacks them. */
	public static final void copyDataAssets(Context context, String assetFolderName) {
		try {
			AssetManager mg = context.getAssets();
			File targetDir = new File(context.getFilesDir().getAbsolutePath()+File.separator+assetFolderName);
			if(!targetDir.exists()) {
				targetDir.mkdir();
			}
		
			OutputStream out;
			InputStream in;
			String ext_zip=".zip";
			for(String cursor :mg.list(assetFolderName)) {
				// Only names that contain ".zip" anywhere are handled, so modeZIP below is always
				// true inside this branch.
				if(cursor!=null && cursor.trim().length()>0 && cursor.contains(ext_zip))
				{
					boolean modeZIP=cursor.contains(ext_zip);
					File target = new File(targetDir, cursor);
					String srcAsset= assetFolderName + File.separator + cursor;
					
					// If the hashes match, the asset is skipped and not unpacked again; if they
					// differ or either hash is null, the old copy is deleted and replaced.
					if (target.exists())
					{
						// fileToMD5 closes the stream it is given.
						String inMd5 = fileToMD5(mg.open(srcAsset)); // get MD5 for assets File
						FileInputStream fs= (new FileInputStream(target)); // get MD5 for application File
						String outMd5 = fileToMD5(fs);
						if (inMd5 == null || outMd5 == null || !inMd5.equals(outMd5)) {
							if(KLog.IF())
								KLog.v("stdout", "copyDataAssets >> Delete (for update) file: "+target);
							target.delete();
						}
						else {
							if(KLog.IF())
								KLog.v("stdout", "copyDataAssets >> No need to update file: "+target);
							continue;
						}
						fs=null;
						inMd5=null;
						outMd5=null;
					}
					
					in = mg.open(srcAsset);
					// Append mode behaves as a fresh write here because any existing target was
					// deleted above.
					out = new BufferedOutputStream(new FileOutputStream(target.toString(),true));
					
					byte[] buffer = new byte[5*1024];
					try {
						// Copies in 5 KB chunks until read returns 0 or -1.
						int length = in.read(buffer);
						while (length > 0) {
							out.write(buffer, 0, length);
							length = in.read(buffer);
						}
					} finally {
						in.close();
						
						out.close();
					}
						
					if(KLog.IF())
						KLog.v("stdout", "copyDataAssets >> Add file: "+target);
					
					// a zip that could not be unpacked is not kept, so the next copy unpacks it again
					if(modeZIP && !unpackZip(targetDir.getAbsolutePath()+File.separator, cursor)) {
						target.delete();
					}
					
					buffer=null;
					target=null;
					cursor=null;
				}
			}
			in=null;
			out=null;
			targetDir=null;
			mg=null;
			
		}catch (Exception exc) {
			if(KLog.IF())
				KLog.e("stdout", "crash a l'ecriture des fichiers", exc);
		}
	}
	
	/**
	 * Dézippage du Zip
	 */
	private static boolean unpackZip(String path, String zipname) {    
	     ZipInputStream zis = null;
	     try {
	        // Each entry is written to path plus its stored name, so the entries land beside the
	        // zip file itself.
	        zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(path+zipname)));
	        ZipEntry ze;
	
	        byte[] buffer = new byte[1024];
	        int count;
	        while ((ze = zis.getNextEntry()) != null) {
	            String filename = ze.getName();
	             // Need to create directories if not exists, or
	             // it will generate an Exception...
	            if (ze.isDirectory()) {
	               File fmd = new File(path+filename);
	               fmd.mkdirs();
	               continue;
	            }
	            // Parent folders are created here too, because a zip may list files without
	            // separate directory entries.
	            new File(path+filename).getParentFile().mkdirs();
	            FileOutputStream fout = new FileOutputStream(path+filename);
	            try {
	                while ((count = zis.read(buffer)) != -1) 
	                    fout.write(buffer, 0, count);    
	            } finally {
	                fout.close();
	            }
	            zis.closeEntry();
	        }
	        zis.close();
	     }catch(IOException e) {
	        e.printStackTrace();
			return false;
	     }finally {
	        if (zis != null) {
	            // Closing a second time after the close in the try block is harmless, and errors
	            // from it are ignored.
	            try { zis.close(); } catch (IOException e) { }
	        }
	     }
	     return true;
	}

	
	// /////////////////////////////////////
	// //           FICHIERS APP          //
	// /////////////////////////////////////
	public static String fileToMD5(InputStream inputStream) {
	    try {
	        byte[] buffer = new byte[1024];
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        int numRead = 0;
	        // Reads until the end of the stream (-1); a read of 0 bytes adds nothing to the
	        // digest.
	        while (numRead != -1)
	        {
	            numRead = inputStream.read(buffer);
	            if (numRead > 0)
	                digest.update(buffer, 0, numRead);
	        }    
	        byte [] md5Bytes = digest.digest();
	        return convertHashToString(md5Bytes);
	    }
	    catch (Exception e){ 
	        // Any failure, including a read error, gives null, which the caller treats as a
	        // mismatch.
	        return null; 
	    }
	    finally 
	    {
	        // The stream is closed whether hashing succeeds or fails.
	        if (inputStream != null) 
	        {
	            try 
	            {
	                inputStream.close();
	            }
	            catch (Exception e) { }
	        }
	    }
	}
	@SuppressLint("DefaultLocale")
	private static String convertHashToString(byte[] md5Bytes){
	    String returnVal = "";
	    for (int i = 0; i < md5Bytes.length; i++) {
	        // Masking gives 0..255, and adding 0x100 always yields three hex digits; substring(1)
	        // keeps the last two, so 0x0A becomes 266, "10a", then "0a", and the 16 MD5 bytes
	        // become 32 characters.
	        returnVal += Integer.toString(( md5Bytes[i] & 0xff ) + 0x100, 16).substring(1);
	    }
	    return returnVal.toUpperCase();
	}

}
