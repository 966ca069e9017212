/*
 * Static helpers over java.io.File for Android external storage: they check storage state, test,
 * create and remove directories, read and write text as ISO-8859-1 bytes (one byte per char),
 * copy, move and delete files, and serialize objects to a file or to a string. Nearly every method
 * catches its own exceptions and returns a default value instead of throwing: an empty string,
 * false, 0, the epoch date or a bare Object. Errors go to Android Log through ERROR. Writers call
 * DirectoryCreate on the parent first. The listing methods build strings of records that
 * DeleteEmptyDirectories parses back into relative directory names.
 */
package Library;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class Files {
	// Field and record separators used in the directory listings
	private static char pvchrSep2 =(char) 255;
	private static char pvchrSep3 =(char) 254;
	/**
	 * Log tag for most error messages; a few calls pass "Files" or "" instead.
	 */
	private static final String TAG = "MyWebApp";
	
	//---------------------------------------------------------------------
	public static char PathSeparator(){
		return File.separatorChar;
	}
	//---------------------------------------------------------------------
	public static File GetExternalStorageDirectory(){
		return Environment.getExternalStorageDirectory();
	}
	//---------------------------------------------------------------------
	public static String comprobarSDCard() {
		// Maps the storage state to a Spanish user message. An empty result means the card is
		// mounted read-write. Any state not tested below also yields an empty string, because
		// lcstrSalida starts empty. The read-only case starts with "Warning" and the others start
		// with "Error".
		String lcstrAuxSDCardStatus = Environment.getExternalStorageState();
		String lcstrSalida = "";
		if (lcstrAuxSDCardStatus.equals(Environment.MEDIA_MOUNTED)) {
			// Todo correcto
			lcstrSalida = "";
		} else if (lcstrAuxSDCardStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			lcstrSalida = "Warning, la tarjeta SDCard sólo se puede leer.\n"
					+ "Esto no impedirá el buen funcionamiento de la aplicación de lectura";
		} else if (lcstrAuxSDCardStatus.equals(Environment.MEDIA_NOFS)) {
			lcstrSalida = "Error, la tarjeta SDCard no se puede usar, "
					+ "no tiene un formato aceptado o no está correctamente formateada.";
		} else if (lcstrAuxSDCardStatus.equals(Environment.MEDIA_REMOVED)) {
			lcstrSalida = "Error, la tarjeta SDCard no se encuentra, "
					+ "para utilizar el lector necesita insertar una tarjeta SD Card en el móvil.";
		} else if (lcstrAuxSDCardStatus.equals(Environment.MEDIA_SHARED)) {
			lcstrSalida = "Error, la tarjeta SDCard no está montada porque se está utilizando "
					+ "conectada mediante USB. Desconectela y vuelva a intentarlo.";
		} else if (lcstrAuxSDCardStatus.equals(Environment.MEDIA_UNMOUNTABLE)) {
			lcstrSalida = "Error, la tarjeta SDCard no puede montarse.\n"
					+ "Esto puede deberse a que se encuentra corrupta o dañada.";
		} else if (lcstrAuxSDCardStatus.equals(Environment.MEDIA_UNMOUNTED)) {
			lcstrSalida = "Error, la tarjeta SDCard está presente en el móvil pero no está montada. "
					+ "Móntela antes de usar el programa.";
		}
		return lcstrSalida;
	}
	
	//---------------------------------------------------------------------
	public static String GetAbsolutePath(String vlstrDirPath, String vlstrDirName){
		String lcstrPath="";
		try{
			// File(parent, child) joins the two parts. A relative parent is resolved against the
			// process working directory. A null child throws inside the constructor, and the
			// method then returns "".
			File lcclsFile= new File(vlstrDirPath, vlstrDirName);
			lcstrPath=lcclsFile.getAbsolutePath();
		}catch(Exception e){
		}
		return lcstrPath;
	}
	//---------------------------------------------------------------------
	public static String GetPath(String vlstrFilePathName){
		String lcstrPath="";
		try{
			File lcclsFile= new File(vlstrFilePathName);
			// getParent is null for a bare name, and the + "" turns that into the text "null":
			// "/sdcard/x/a.txt" gives "/sdcard/x", but "a.txt" gives "null".
			lcstrPath=lcclsFile.getParent() + "";
		}catch(Exception e){
		}
		return lcstrPath;
	}	
	
	//---------------------------------------------------------------------
	public static boolean DirectoryExists(String vlstrDirPath){
		// exists() is also true for a plain file, so a file path returns true here. The result
		// starts as true and is cleared only when exists() says false.
		boolean lcbooResult=true;
		try {
			File lcclsDirectoryRoot = new File(vlstrDirPath);
			if (!lcclsDirectoryRoot.exists()) {
				lcbooResult=false;
			}
			
		}catch(Exception er){
			ERROR("Files", "DirectoryExists " + er.toString() + " [" + vlstrDirPath + "]");
		}
		
		return lcbooResult;
	}
	
	//---------------------------------------------------------------------
	public static boolean DirectoryCreate(String vlstrDirPath){
		// Returns false when the directory already exists, so false alone does not mean the
		// directory is missing. mkdirs also creates any missing parents.
		boolean lcbooResult=false;
		try {
			File lcclsDirectoryRoot = new File(vlstrDirPath);
			if (!lcclsDirectoryRoot.exists()) {
				lcbooResult=lcclsDirectoryRoot.mkdirs();
				if(lcbooResult){DEBUG("", "DirectoryCreated " + vlstrDirPath);}
			}
		}catch(Exception er){
			ERROR(TAG, "DirectoryCreate " + er.toString() + " [" + vlstrDirPath + "]");
		}
		return lcbooResult;
	}	
	
	//---------------------------------------------------------------------
	public static boolean DirectoryRemove(String vlstrDirPath){
		boolean lcbooResult=false;
		try {
			File lcclsDirectoryRoot = new File(vlstrDirPath);
			// File.delete removes a directory only when it is empty, so a directory that still has
			// content stays and the result is false.
			if (lcclsDirectoryRoot.exists() && lcclsDirectoryRoot.canWrite()) {
				lcbooResult=lcclsDirectoryRoot.delete();
				if(lcbooResult){DEBUG("", "DirectoryRemoved " + vlstrDirPath);}
			}
		}catch(Exception er){
			ERROR(TAG, "DirectoryRemove " + er.toString() + " [" + vlstrDirPath + "]");
		}		
		return lcbooResult;
	}	

	//---------------------------------------------------------------------
	public static boolean FileExist(String vlstrFilePath){
		boolean lcbooResult=false;
		try{
			File lcclsFile = new File(vlstrFilePath);
			lcbooResult= lcclsFile.exists() ;
		}catch(Exception e){	
		}
		return lcbooResult;
	}
	//---------------------------------------------------------------------
	public static long FileLen(String vlstrFilePath){
		long lclonLen=0;
		try{
			File lcclsFile = new File(vlstrFilePath);
			// A missing or unreadable file gives 0, the same value as an empty file.
			if(lcclsFile.exists() && lcclsFile.canRead()){
				lclonLen=lcclsFile.length();
			}
		}catch(Exception e){	
		}
		return lclonLen;
	}		
	//---------------------------------------------------------------------
	public static Date FileModifiedGet(String vlstrFilePath){
		// Date(0), the epoch, is returned when the file is missing or unreadable, or when an
		// exception occurs.
		Date lcdatMod=new Date(0);
		try{
			File lcclsFile = new File(vlstrFilePath);
			if(lcclsFile.exists() && lcclsFile.canRead()){
				 lcdatMod = new Date(lcclsFile.lastModified());
			}
		}catch(Exception er){
			ERROR(TAG, "FileModifiedGet " + er.toString());
		}

		return lcdatMod;
	}	
	
	//---------------------------------------------------------------------
	public static boolean FileModifiedSet(String vlstrFilePath, Date vldatLastModified){
		boolean lcbooMod =false;
		try{
			File lcclsFile = new File(vlstrFilePath);
			if(lcclsFile.exists() && lcclsFile.canWrite()){
				// setLastModified takes a long, which Dates.SYSDATETOLONG produces from the Date.
				// The result is false when the file is missing or not writable, or when the file
				// system refuses the change.
				lcbooMod = lcclsFile.setLastModified(Dates.SYSDATETOLONG(vldatLastModified));
			}
		}catch(Exception er){
			ERROR(TAG, "FileModifiedSet " + er.toString());
		}

		return lcbooMod;
	}

	//---------------------------------------------------------------------
	public static boolean FileMove(String vlstrSource, String vlstrTarget){
		boolean lcbooResp=false;
		try{
			File lcclsFileSource= new File(vlstrSource);
			if(lcclsFileSource.exists()){
				File lcclsFileTarget= new File(vlstrTarget);
				// Any existing target is deleted before the rename, so the old target is gone even
				// when renameTo then returns false, as it does across file systems.
				if(lcclsFileTarget.exists()){
					lcclsFileTarget.delete();
				}
				lcbooResp=lcclsFileSource.renameTo(lcclsFileTarget) ;
			}	
		}catch(Exception er){
			ERROR(TAG, "FileMove " + er.toString());
		}

		return lcbooResp;
	}
	//---------------------------------------------------------------------
	public static boolean FileCopy(String vlstrSource, String vlstrTarget){
		boolean lcbooResp=false;
		try{
			File lcclsFileSource= new File(vlstrSource);
			if(lcclsFileSource.exists() && lcclsFileSource.canRead()){
				FileInputStream lcclsFileInputStream = new FileInputStream(lcclsFileSource);
				
				File lcclsFileTarget= new File(vlstrTarget);
				// Opening the stream creates or truncates the target
				FileOutputStream lcclsFileOutput=new FileOutputStream(lcclsFileTarget);
				// The stream above has already created the target, so this check tests the file
				// that was just made. The result becomes true only after the whole copy loop
				// finishes.
				if(lcclsFileTarget.canWrite()){
					int lcintBytesRead;
					// read returns the count actually read, and only that many bytes are written.
					// For example, a 2500-byte file is copied as 1024, 1024 and then 452 bytes.
					byte[] lcBytBuffer = new byte[1024];
					while ((lcintBytesRead = lcclsFileInputStream.read(lcBytBuffer)) != -1) {
						lcclsFileOutput.write(lcBytBuffer, 0, lcintBytesRead);
					}
					lcbooResp=true;
				} 
				lcclsFileInputStream.close();
				lcclsFileOutput.flush();
				lcclsFileOutput.close();
			}	
		}catch(Exception er){
			ERROR(TAG, "FileCopy " + er.toString());
		}

		return lcbooResp;
	}

	//---------------------------------------------------------------------
	public static void FileWrite(String vlstrFilePath, String vlstrMsg){
		try{
			File lcclsFile= new File(vlstrFilePath);
			// For a bare file name, getParent is null, and DirectoryCreate logs and returns false.
			// The write then goes on relative to the working directory.
			DirectoryCreate(lcclsFile.getParent());
			
			if(!lcclsFile.exists()){
				lcclsFile.createNewFile();
			}
			
			if(lcclsFile.canWrite()){
				// Opening without append truncates the file, so the message replaces the whole
				// content. ISO-8859-1 stores each char as one byte, and chars above 255 become
				// '?'.
				FileOutputStream lcclsFileOutputStream = new FileOutputStream(lcclsFile);	
				// The default (ISO-8859-1) encoding that FileLoad reverses.
				lcclsFileOutputStream.write(vlstrMsg.getBytes("ISO-8859-1"));
				lcclsFileOutputStream.close();
			}
		}catch(Exception er){
			ERROR(TAG, "FileWrite " + er.toString());
		}

	}
	
	//---------------------------------------------------------------------
	public static void FileImageWrite(String vlstrFilePath, Bitmap.CompressFormat vlenuFormat, int vlintCompress, 
						Bitmap vlimgBitMap){
		try{
			File lcclsFile= new File(vlstrFilePath);
			DirectoryCreate(lcclsFile.getParent());
			
			// The old image is deleted and recreated rather than overwritten, so a shorter image
			// leaves no trailing bytes. compress takes a quality from 0 to 100, which lossless
			// formats such as PNG ignore.
			if(lcclsFile.exists()){
				lcclsFile.delete();
			}			
			
			if(!lcclsFile.exists()){
				lcclsFile.createNewFile();
			}

			if(lcclsFile.canWrite()){
				FileOutputStream lcclsFileOutputStream = new FileOutputStream(lcclsFile);	
				vlimgBitMap.compress(vlenuFormat, vlintCompress, lcclsFileOutputStream);	
				lcclsFileOutputStream.flush();				
				lcclsFileOutputStream.close();
			}
		}catch(Exception er){
			// Image write failures are logged under the "FileWrite" label.
			ERROR(TAG, "FileWrite " + er.toString());
		}

	}	
	
	//---------------------------------------------------------------------
	// vllngPos: -1 appends at the end, -2 truncates the file first, otherwise writes at that offset
	public static void FileWrite(String vlstrFilePath, long vllngPos, String vlstrMsg){
		
		try{
			File lcclsFile= new File(vlstrFilePath);
			DirectoryCreate(lcclsFile.getParent());
			
			if(!lcclsFile.exists()){
				lcclsFile.createNewFile();
			}
			
			if(lcclsFile.canWrite()){
				// "rws" mode writes both content and metadata to the device on each update.
				// Seeking past the end and then writing extends the file, and the bytes in the gap
				// have undefined content.
				RandomAccessFile lcclsRandomAccessFile = new RandomAccessFile(lcclsFile, "rws");
				
				if(vllngPos==-1){
					lcclsRandomAccessFile.seek(lcclsRandomAccessFile.length());
				}else{
					if (vllngPos==-2){
						// After setLength(0) the pointer is at 0, so the message becomes the whole
						// file.
						lcclsRandomAccessFile.setLength(0 );
					}else{
						// Only as many bytes as the message has are overwritten, and the rest
						// stay: "ABCDEF" with position 2 and "xy" becomes "ABxyEF". Any other
						// negative position makes seek throw, and the error is logged.
						lcclsRandomAccessFile.seek(vllngPos); 
					}
				}
				lcclsRandomAccessFile.write(vlstrMsg.getBytes("ISO-8859-1"));
				lcclsRandomAccessFile.close();
			}
		}catch(Exception er){
			ERROR(TAG, "FileWrite " + er.toString());
		}
	}
	//---------------------------------------------------------------------
	public static String FileLoad(String vlstrFilePath) {
		// Reads one byte at a time through a buffer and casts each byte to a char. This matches
		// ISO-8859-1 decoding, so text written by FileWrite with chars up to 255 reads back
		// unchanged. A missing or unreadable file, or any exception, gives "".
		String lcstrResult="";
		
		try{
			File lcclsFile= new File(vlstrFilePath);
			if(lcclsFile.exists() && lcclsFile.canRead()){
				FileInputStream lcclsFileInputStream = new FileInputStream(lcclsFile);
				BufferedInputStream lcclsBufferedInputStream=new BufferedInputStream(lcclsFileInputStream);

				int lcintByte=0;
				StringBuilder lcstrFileC = new StringBuilder();
				
				while(true){
					lcintByte=lcclsBufferedInputStream.read();
					if(lcintByte!=-1){
						lcstrFileC.append((char) lcintByte);
						}
					if(lcintByte==-1){
						break;
					}
				}
				
				lcclsFileInputStream.close();
				// This close also closes the FileInputStream a second time, which has no further
				// effect.
				lcclsBufferedInputStream.close();

				lcstrResult=lcstrFileC.toString();
			}
			
		}catch(Exception er){
			ERROR(TAG, "FileLoad " + er.toString());
			lcstrResult="";
		}
		
		return lcstrResult;
		
	}
	//---------------------------------------------------------------------
	public static String FileLoad(String vlstrFilePath, long vllngPosIni, long vllngLength, StringBuilder rfstrError) {
		// Returns up to vllngLength bytes starting at vllngPosIni, cut short at the end of the
		// file. For a 100-byte file, position 90 and length 20 give a 10-byte buffer holding bytes
		// 90 to 99. A position at or past the end, or a length of 0 or less, gives "". rfstrError
		// is only appended to, never cleared. It gets text only when the file is missing or an
		// exception occurs. An unreadable file returns "" and adds nothing to rfstrError.
		String lcstrResult="";
		
		try{
			File lcclsFile= new File(vlstrFilePath);
			if(lcclsFile.exists()){
				if(lcclsFile.canRead()){
					RandomAccessFile lcclsRandomAccessFile = new RandomAccessFile(lcclsFile,"r");					
						long lclngFileLength=lcclsRandomAccessFile.length();
						if(vllngPosIni<lclngFileLength && vllngLength>0){
							long lclngBufferSize=vllngLength;
							if(vllngPosIni + vllngLength > lclngFileLength){
								lclngBufferSize=lclngFileLength-vllngPosIni;
							}							
							byte[] lcbytBuffer=new byte[(int) lclngBufferSize];
							lcclsRandomAccessFile.seek(vllngPosIni);
							lcclsRandomAccessFile.read(lcbytBuffer);
							lcstrResult=new String(lcbytBuffer, "ISO-8859-1");
							
						}
					lcclsRandomAccessFile.close();
				}				
			}else{
				rfstrError.append("File doesn't exist.");
			}

		}catch(Exception er){
			rfstrError.append(er.getMessage());
			ERROR(TAG, "FileLoad " + er.toString());
			lcstrResult="";
		}
		
		return lcstrResult;
		
	}
	//---------------------------------------------------------------------
	public static void Trace(String vlstrFilePath, String vlstrMsg){
		try{
			 // Any failure is swallowed, so tracing never stops the caller.
			 TraceError( vlstrFilePath,  vlstrMsg);
		}catch(Exception e){
		}
	}
	//---------------------------------------------------------------------
	public static void TraceError(String vlstrFilePath, String vlstrMsg){
		 try{
			Date lcdatNow= new Date();
			// The timestamp has only the time of day, with no date, for example "14:03:07.125
			// message" followed by CRLF. Each line is appended at the end of the file through the
			// -1 mode of FileWrite.
			DateFormat lcclsDateFormat = new SimpleDateFormat("HH:mm:ss.SSS");	
			String lcstrTrama=lcclsDateFormat.format(lcdatNow) + " " + vlstrMsg + "\r\n";
			FileWrite( vlstrFilePath, -1,  lcstrTrama);
		 }catch(Exception e){
		 }
	}
	//---------------------------------------------------------------------
	public static void DEBUG(String vlstrLogTag, String vlstrMessage){
		// Verbose level, the lowest Android log priority.
		Log.v(vlstrLogTag, vlstrMessage);
	}
	
	//---------------------------------------------------------------------
	public static void ERROR(String vlstrLogTag, String vlstrMessage){
		Log.e(vlstrLogTag, vlstrMessage);
	}
	//---------------------------------------------------------------------
	public static void Serialize(String vlstrFilePath, Object vlobjObject){
		try{
		 File lcclsFile= new File(vlstrFilePath);
			 // Writes when the file is new or writable, replacing any old content. The object
			 // graph must be Serializable. A failure is dropped silently, and it can leave a
			 // truncated file because the output stream is opened first.
			 if(!lcclsFile.exists() || lcclsFile.canWrite()){
				 FileOutputStream lcclsFileOutputStream=new FileOutputStream(lcclsFile);		
				 ObjectOutputStream lcclsObjectOutputStream = new ObjectOutputStream(lcclsFileOutputStream);				

				 lcclsObjectOutputStream.writeObject(vlobjObject);
				 lcclsObjectOutputStream.close();
			 }
		}catch(Exception e){
			
		}
	}
	//---------------------------------------------------------------------
	public static Object Deserialize(String vlstrFilePath){
		// When the file is missing or unreadable, or reading fails, the result is a bare new
		// Object(). A caller that casts the result then gets a ClassCastException.
		Object lcobjSalida=new Object();
		try{
		 File lcclsFile= new File(vlstrFilePath);
			 if(lcclsFile.exists() && lcclsFile.canRead()){
				 FileInputStream lcclsFileInputStream=new FileInputStream (lcclsFile);		
				 ObjectInputStream lcclsObjectInputStream = new ObjectInputStream(lcclsFileInputStream);				

				 lcobjSalida=lcclsObjectInputStream.readObject();

				 lcclsObjectInputStream.close();
			 }
		}catch(Exception e){
			ERROR(TAG, "Deserialize " + e.toString());
		}	
		return lcobjSalida;
	}	
	//---------------------------------------------------------------------
	public static String SerializeM(Object vlobjObject){
		String lcstrResult="";
		try{
			 ByteArrayOutputStream lcclsByteArrayOutputStream = new ByteArrayOutputStream(); 
	
			 ObjectOutput lcobjObjectOutput=new ObjectOutputStream(lcclsByteArrayOutputStream);
			 lcobjObjectOutput.writeObject(vlobjObject);
			 lcobjObjectOutput.close();
	
			 // Each byte becomes the char with the same value under ISO-8859-1, so every byte
			 // survives and DeserializeM rebuilds the same bytes with getBytes("ISO-8859-1"). Any
			 // failure gives "".
			 lcstrResult=lcclsByteArrayOutputStream.toString("ISO-8859-1");
			 
		}catch(Exception e){
			
		}
		return lcstrResult;
	}
	//---------------------------------------------------------------------
	public static Object DeserializeM(String vlstrObjectSerial){
		Object lcobjObject=new Object();
		try{
			// An empty string, or any failure including a null argument, returns a bare Object.
			if(!vlstrObjectSerial.equals("")){
			
				ObjectInputStream lcclsObjectInputStream=new ObjectInputStream(
						new ByteArrayInputStream(vlstrObjectSerial.getBytes("ISO-8859-1")));
				
				lcobjObject=lcclsObjectInputStream.readObject();
				
				lcclsObjectInputStream.close();
			}
		}catch(Exception e){
		}
		return lcobjObject;
	}
	
	//---------------------------------------------------------------------
	public static String GetFilesRec(String vlstrDirRootPath, String vlstrMask){
		// The root is passed twice. The first copy stays fixed as the text removed from each
		// absolute path, and the second copy walks down the tree.
		return GetFilesRec(vlstrDirRootPath, vlstrDirRootPath,  vlstrMask);
	}
	//---------------------------------------------------------------------
	private static String GetFilesRec(String vlstrDirRoot, String vlstrDirRootPath, String vlstrMask){
		String lcstrResult = "";
		try {
			File lcclsDirRootPath = new File(vlstrDirRootPath);
			if(lcclsDirRootPath.exists() && lcclsDirRootPath.canRead()){
				File[] lcclsFiles = lcclsDirRootPath.listFiles();
				for(File lcclsFile:lcclsFiles){
					if (lcclsFile.isDirectory()){
						lcstrResult+=GetFilesRec(vlstrDirRoot, vlstrDirRootPath + lcclsFile.getName() + "/", 
								vlstrMask);
					}else{
						if(vlstrMask.equals("") || lcclsFile.getName().endsWith(vlstrMask)){
							lcstrResult+=lcclsFile.getAbsolutePath().replace(vlstrDirRoot,"") + pvchrSep2 
									+Strings.SYSFORMAT(Dates.SYSLONGTODATE(lcclsFile.lastModified()),"yyyyMMddHHmmss")
									+ pvchrSep2 + lcclsFile.length() + pvchrSep3;
						}
					}
				}
			}
		} catch (Exception er) {
			// An exception at any level sets that level's result to "", dropping the records
			// already gathered there.
			ERROR(TAG, "GetFilesRec " + er.toString() + " [" + vlstrDirRootPath + "]");
			lcstrResult = "";
		}
		return lcstrResult ;
	}
	
	//---------------------------------------------------------------------
	public static String[] GetFiles(String vlstrDirRootPath, String vlstrMask){
		StringBuilder lcstrResp = new StringBuilder();
		try {
			File lcclsDirRootPath = new File(vlstrDirRootPath);
			if(lcclsDirRootPath.exists() && lcclsDirRootPath.canRead()){
				File[] lcclsFiles = lcclsDirRootPath.listFiles();
				for(File lcclsFile:lcclsFiles){
					if (!lcclsFile.isDirectory()){
						if(vlstrMask.equals("") || lcclsFile.getName().endsWith(vlstrMask)){
							lcstrResp.append(lcclsFile.getAbsolutePath().replace(vlstrDirRootPath,"")  + "\r");
						}
					}
				}
			}
		} catch (Exception er) {
			ERROR(TAG, "GetFiles " + er.toString() + " [" + vlstrDirRootPath + "]");
		}
		return lcstrResp.toString().split("\r");
	}
	
	//---------------------------------------------------------------------
	public static String GetDirectoriesRec(String vlstrDirRootPath){
		return GetDirectoriesRec(vlstrDirRootPath, vlstrDirRootPath);
	}
	//---------------------------------------------------------------------
	private static String GetDirectoriesRec(String vlstrDirRoot, String vlstrDirRootPath){
		String lcstrResult = "";
		try {
			File lcclsDirRootPath = new File(vlstrDirRootPath);
			if(lcclsDirRootPath.exists() && lcclsDirRootPath.canRead()){
				File[] lcclsFiles = lcclsDirRootPath.listFiles();
				for(File lcclsFile:lcclsFiles){
					if (lcclsFile.isDirectory()){
						// The directory's own record is appended to what was gathered so far, and
						// then its whole subtree is appended, which gives pre-order output.
						String lcstrResp = lcstrResult + lcclsFile.getAbsolutePath().replace(vlstrDirRoot,"") 
							+ pvchrSep2 + 0 + pvchrSep2  + 0 + pvchrSep3;
						lcstrResult=lcstrResp+ GetDirectoriesRec(vlstrDirRoot, 
								vlstrDirRootPath + lcclsFile.getName() + "/");
					}
				}
			}
		} catch (Exception er) {
			ERROR(TAG, "GetDirectoriesRec " + er.toString() + " [" + vlstrDirRootPath + "]");
			lcstrResult = "";
		}
		return lcstrResult ;
	}	
	
	//---------------------------------------------------------------------
	public static String GetDirectory(String vlstrDirRootPath, String vlstrMask){
		try{
			StringBuilder lcstrDirectories = new StringBuilder("") ;
			StringBuilder lcstrFiles = new StringBuilder("") ;
			File lcclsDirRootPath = new File(vlstrDirRootPath);
			if(lcclsDirRootPath.exists() && lcclsDirRootPath.isDirectory() && lcclsDirRootPath.canRead()){
				File[] lcclsFiles = lcclsDirRootPath.listFiles();
				for(File lcclsFile:lcclsFiles){
					if (lcclsFile.isDirectory()){
						lcstrDirectories.append( lcclsFile.getAbsolutePath().replace(vlstrDirRootPath, "")
								+ pvchrSep2 + 0 + pvchrSep2  + 0 + pvchrSep3);
					}else{
						if(vlstrMask.equals("") || lcclsFile.getName().endsWith(vlstrMask)){
							lcstrFiles.append(lcclsFile.getAbsolutePath().replace(vlstrDirRootPath, "") + pvchrSep2 
									+ Strings.SYSFORMAT(Dates.SYSLONGTODATE(lcclsFile.lastModified()),"yyyyMMddHHmmss")
									+ pvchrSep2 + lcclsFile.length() + pvchrSep3);
						}
					}
				}
			}

			return (lcstrDirectories.toString() + lcstrFiles.toString());
		}catch(Exception er){
			ERROR(TAG, "GetDirectory " + er.toString() + " [" + vlstrDirRootPath + "]");
		}
		return "";
	}
	
	//---------------------------------------------------------------------
	public static void DeleteEmptyDirectories(String vlstrDirRootPath){
		try {
			String lcstrDirectories = Files.GetDirectoriesRec(vlstrDirRootPath );
			// A trailing separator produces no empty last element, but an empty listing yields
			// {""}, which the length check below skips.
			String[] lcstrDirectoriesArray = lcstrDirectories.split( "" + pvchrSep3);
			
			String[] lcstrDirectoriesArraySorted = new String[lcstrDirectoriesArray.length];
			
			int lcintI = 0;
			for (String lcstrDirectoryLine:lcstrDirectoriesArray ) {
				// Strings.SYSSTRPARSE takes field 1 of the record, the relative directory name.
				String lcstrDirectoryName = Strings.SYSSTRPARSE(lcstrDirectoryLine, "" + pvchrSep2, 1);
				lcstrDirectoriesArraySorted[lcintI]=lcstrDirectoryName;
				lcintI++;
			}
			
			// Reverse order so that subdirectories are removed before their parents
			Arrays.sort(lcstrDirectoriesArraySorted,Collections.reverseOrder());		

			// Descending order puts a longer path before its prefix: "a", "a/b" and "a/b/c" are
			// visited as "a/b/c", "a/b", "a". A parent emptied by removing its children in this
			// same pass is therefore also removed.
			for (String lcstrDirectoryName:lcstrDirectoriesArraySorted ) {
				if (lcstrDirectoryName.length() > 0) {
					// A root that already ends in "/" gives a doubled separator here, and File
					// normalizes it away.
					File lcclsDirectory = new File(vlstrDirRootPath + "/" + lcstrDirectoryName);
					if (lcclsDirectory.isDirectory() && lcclsDirectory.canRead()) {
						// list() includes hidden entries, so a directory holding only a dot-file
						// is kept.
						if (lcclsDirectory.list().length == 0) {
							Files.DirectoryRemove(lcclsDirectory.getAbsolutePath());
							// Each removal adds a 10 ms pause, so removing n directories takes at
							// least n × 10 ms.
							Thread.sleep(10);
						}
					}
				}
				
			}
		} catch (Exception er) {
			ERROR(TAG, "DeleteEmptyDirectories " + er.toString() + " [" + vlstrDirRootPath + "]");
		}
	}
	//---------------------------------------------------------------------
	public static boolean FileDelete(String vlstrFilePath){
		boolean lcbooResp=false;
		try {
			File lcclsFile = new File(vlstrFilePath);
			if (lcclsFile.exists()) {
				// File.delete also removes an empty directory. A directory that still has content
				// returns false.
				lcbooResp=lcclsFile.delete();
			}
		} catch (Exception er) {
			ERROR(TAG, "FileDelete " + er.toString() + " [" + vlstrFilePath + "]");
		}	
		return lcbooResp;
	}
	//---------------------------------------------------------------------
	public static void FileDelete(String vlstrFilePath, int vlintNumRetrys, int vlintMSIntervalRetrys){
		try {
			File lcclsFile = new File(vlstrFilePath);
			if (lcclsFile.exists()) {
				// The total number of attempts is the retry count plus one. With 2 retries and 100
				// ms, there are up to 3 attempts, with a 100 ms sleep after every failed attempt,
				// including the last, so up to 300 ms in all. Nothing is returned, and success
				// shows only in the DEBUG log. An interrupt during the sleep reaches the outer
				// catch, which logs it and stops retrying.
				int lcintMaxRetry=vlintNumRetrys+1;
				int lcIntRetry = 1;
				while (lcIntRetry <= lcintMaxRetry) {
					try {
						if (!lcclsFile.delete()) {
							// A failed delete is turned into an exception so that control reaches
							// the sleep and counter step in the catch.
							throw new Exception("not deleted");
						}
						DEBUG("", "FileDeleted " + vlstrFilePath);
						break;
					} catch (Exception er) {
						Thread.sleep(vlintMSIntervalRetrys);
						lcIntRetry++;
					}
				}
			}
		} catch (Exception er) {
			ERROR(TAG, "FileDelete " + er.toString() + " [" + vlstrFilePath + "]");
		}		
	}



}
