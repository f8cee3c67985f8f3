/*
 * Stores and loads objects with Java serialization in files under the app's cache directory, one
 * file per fileName. serializ writes any object, derializ reads the file back as a PlanTime list,
 * derializObject returns whatever object is stored, and deleteCacheFile and clearPlanFile remove
 * or blank a file. Every failure, including in closing the streams, is printed and swallowed, so
 * callers only ever see defaults: an empty list or null.
 */
package com.welnorex.cleanrobot.utils;

import android.content.Context;
import android.util.Log;

import com.welnorex.cleanrobot.bean.PlanTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class SerializUtil {
	private static final String TAG = "Robot/" + SerializUtil.class.getSimpleName();
	
	public static void serializ(Object obj, Context context, String fileName) {
		File cacheFile;
		FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
        	cacheFile = new File(context.getCacheDir().getAbsolutePath() + "/" + fileName);
        	if (!cacheFile.exists()) {
        		cacheFile.createNewFile();
			}
        	Log.d(TAG, "serializ cacheFile = " + cacheFile.getPath());
            // Opening the output stream truncates an existing file, so if writeObject then fails,
            // for example because obj or something it references is not Serializable, the old
            // contents are already gone.
            fos = new FileOutputStream(cacheFile);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
        } catch (Exception e) {
        	e.printStackTrace();
        }finally {
        	try {
        		oos.flush();
        		oos.close();
                fos.close();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
		}
	}
	
	/**
	 * Returns a new empty list when the file is missing or unreadable, including when it holds the
	 * empty string written by clearPlanFile: casting that String to ArrayList throws, and the
	 * catch keeps the empty list.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<PlanTime> derializ(Context context, String fileName) {
		ArrayList<PlanTime> changeData = new ArrayList<PlanTime>();
		File cacheFile;
		FileInputStream fis = null;
	    ObjectInputStream ois = null;
	    cacheFile = new File(context.getCacheDir().getAbsolutePath() + "/" + fileName);
		Log.e(TAG, "derializ changeData list = " + changeData.hashCode());
	    if (cacheFile.exists()) {
	    	try {
				fis = new FileInputStream(cacheFile);
		        ois = new ObjectInputStream(fis);
		        changeData = (ArrayList<PlanTime>) ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (ois != null) {
						ois.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return changeData;
	}
	
	/**
	 * Returns null when the file is missing or cannot be read; the caller casts the result to the
	 * type it expects.
	 */
	public static Object derializObject(Context context, String fileName) {
		File cacheFile;
		FileInputStream fis = null;
	    ObjectInputStream ois = null;
	    Object readObj = null;
	    cacheFile = new File(context.getCacheDir().getAbsolutePath() + "/" + fileName);
	    if (cacheFile.exists()) {
	    	Log.d(TAG, "derializObject cacheFile filePath = " + cacheFile.getPath());
	    	try {
	    		fis = new FileInputStream(cacheFile);
			    ois = new ObjectInputStream(fis);
			    readObj = ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				try {
					if (ois != null) {
						ois.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return readObj;
	}
	
	public static void deleteCacheFile(Context context, String fileName) {
		File cacheFile = new File(context.getCacheDir().getAbsolutePath() + "/" + fileName);
		if (cacheFile.exists()) {
			// The result of delete() is not checked; the log line after it shows whether the file
			// is still there.
			cacheFile.delete();
			Log.d(TAG, "deletePlanFile: shanchu success");
		}
		Log.d(TAG, "deletePlanFile: cacheFile.exists()     " + cacheFile.exists());
	}
	
	/**
	 * Overwrites the file with a serialized empty string instead of deleting it, so the file still
	 * exists afterwards and derializObject returns "" rather than null.
	 */
	public static void clearPlanFile(Context context, String fileName) {
		FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            File cacheFile = new File(context.getCacheDir().getAbsolutePath() + "/" + fileName);
            
            Log.d(TAG, "serializ cacheFile = " + cacheFile.getPath());
            fos = new FileOutputStream(cacheFile);
            oos = new ObjectOutputStream(fos);
            oos.writeObject("");
        } catch (Exception e) {
        	e.printStackTrace();
		}finally {
			try {
				oos.flush();
        		oos.close();
                fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
