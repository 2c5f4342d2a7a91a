/*
 * Copies every boolean, float, int, long and string entry from one private preferences table to
 * another, then empties the old table.
 */
package com.lanriria.android.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

public class SharedPreferencesTools {
	
	public static void move(Context c, String tableOld, String tableNew) {
		
		SharedPreferences prefOld = c.getSharedPreferences
				(tableOld, Context.MODE_PRIVATE);
		SharedPreferences prefNew = c.getSharedPreferences
				(tableNew, Context.MODE_PRIVATE);
		SharedPreferences.Editor editorNew = prefNew.edit();
		
				
		Map<String,?> oldValues = prefOld.getAll();
		
		Iterator it = oldValues.entrySet().iterator();
		while (it.hasNext()) {
		    Map.Entry<String, Object> entry 
		    						  = (Map.Entry<String,Object>)it.next();
		      
		    Object value = entry.getValue();
		    Class<?> cls = value.getClass();
		    // Values of any other stored type are not copied, and the clear below removes them
		    // from the old table as well.
		    if (cls.equals(Boolean.class)) {
		    	editorNew.putBoolean(entry.getKey(), (Boolean)value);
		    } else if (cls.equals(Float.class)) {
		    	editorNew.putFloat(entry.getKey(), (Float)value);
		    } else if (cls.equals(Integer.class)) {
		    	editorNew.putInt(entry.getKey(), (Integer)value);
		    } else if (cls.equals(Long.class)) {
		    	editorNew.putLong(entry.getKey(), (Long)value);
		    } else if (cls.equals(String.class)) {
		    	editorNew.putString(entry.getKey(), (String)value);
		    }
		  
		}
		// The new table is committed before the old one is cleared, so the clear never runs ahead
		// of the copy being written.
		editorNew.commit();
		
		SharedPreferences.Editor editorOld = prefOld.edit();
		editorOld.clear();
		editorOld.commit();
	}
}
