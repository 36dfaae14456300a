/*
 * Stores and loads values in app-private internal storage: a fixed run of strings followed by ints
 * through object streams, and bitmaps as PNG files. The file carries no field count or names, so
 * read must be called with the same numStr and numInt, in the same order, that write used.
 * Failures come back as false or null, not as exceptions.
 */
package com.drarevio.analogclock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DeSerializer {

    /**
     * Tests whether the file exists by opening and closing it. Only FileNotFoundException counts
     * as absent; an error on close still returns true.
     */
    public static boolean fileExists(Context context, String filename) {

        FileInputStream fis = null;
        try {
            fis = context.openFileInput(filename);
        } catch (FileNotFoundException e) {
            return false;
        }
        try {
			fis.close();
		} catch (IOException e) {
		}
        return true;    	
    }


    /**
     * Fills valstr[0..numStr) and then valInt[0..numInt), so both arrays must be at least that
     * long. For example, numStr=2 and numInt=3 reads two UTF strings and then three ints. A short
     * or failed read returns false, but entries read before the failure stay overwritten.
     */
    public static boolean read(Context context,String filename,String[] valstr,int numStr,int[] valInt,int numInt) {
    	FileInputStream fis;
		try {
			fis = context.openFileInput(filename);
			if (fis == null)
				return false;
		} catch (FileNotFoundException e) {
			return false;
		}
		int i;
		ObjectInputStream ois;
		try {
			// This constructor reads the object-stream header, so a file that write did not
			// produce fails here.
			ois = new ObjectInputStream(fis);
		} catch (IOException e) {
			try {
				fis.close();
			} catch (IOException e1) {
			}
			return false;
		}
		for (i=0;i<numStr;i++) {
			try {
				valstr[i]=ois.readUTF();
			} catch (IOException e) {
				try {
					ois.close();
					fis.close();
				} catch (IOException e1) {
				}
				return false;
			}	
		}
		for (i=0;i<numInt;i++) {
			try {
				valInt[i]=ois.readInt();
			} catch (IOException e) {
				try {
					ois.close();
					fis.close();
				} catch (IOException e1) {
				}
				return false;
			}	
		}
		try {
			ois.close();
		} catch (IOException e) {
		}
		try {
			fis.close();
		} catch (IOException e) {
		}
        return true;
    }    
    /**
     * MODE_PRIVATE replaces any existing file. On a write error the streams are still closed and
     * false is returned, which can leave a partial file.
     */
    public static boolean write(Context context,String filename,String[] valstr,int numStr,int[] valInt,int numInt) {
    	FileOutputStream fos;
    	fos=null;
		try {
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
		}
		if (fos == null)
			return false;
		int res,i;
		res=1;
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(fos);
		} catch (IOException e) {
			try {
				fos.close();
			} catch (IOException e1) {
			}
			return false;
		}
		for (i=0;i<numStr;i++) {
			try {
				oos.writeUTF(valstr[i]);
			} catch (IOException e) {
				res=0;
				break;
			}	
		}
		// A failure in the string loop does not skip this loop, but res stays 0 either way.
		for (i=0;i<numInt;i++) {
			try {
				oos.writeInt(valInt[i]);
			} catch (IOException e) {
				res=0;
				break;
			}	
		}
		try {
			// Closing the object stream flushes its buffered data before the file stream is
			// closed.
			oos.close();
		} catch (IOException e) {
		}
		try {
			fos.close();
		} catch (IOException e) {
		}
        return res==1;
    }

    /**
     * Returns false if compression fails, throws, or the file cannot be closed. PNG is lossless,
     * so the quality of 100 has no effect.
     */
    public static boolean writeBitmap(Context context,Bitmap bm,String filename) {
    	FileOutputStream fos;
		try {
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			if (fos == null)
				return false;
		} catch (FileNotFoundException e) {
			return false;
		}
		boolean res;
		res=false;
        try {
            res=bm.compress(Bitmap.CompressFormat.PNG, 100 , fos);
        }
        catch (Exception e) {
			res=false;
        }finally  {
			try {
				if (fos!=null)
					fos.close();
			} catch (IOException e) {
				res=false;
			}
        }
        return res;
    }
    
    public static Bitmap readBitmap(Context context,String filename) {
    	FileInputStream fis;
		try {
			fis = context.openFileInput(filename);
			if (fis == null)
				return null;
		} catch (FileNotFoundException e) {
			return null;
		}
		// ARGB_8888 with inScaled off keeps the decoded pixels at file size and full colour, with
		// no density scaling. A decode failure returns null.
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inScaled=false;
		Bitmap bm=BitmapFactory.decodeStream(fis,null,options);
		try {
			fis.close();
		} catch (IOException e) {
		}
        return bm;
    }
}
