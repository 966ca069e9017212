package Library;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * In-memory key=value store kept in a Hashtable; keys are always stored lowercased, so every
 * lookup is case-insensitive.
 */
public class  Inis {
	
    Hashtable<String, String> pvclsIni = new Hashtable<String, String>();
    
    String pvstrIniFile = "";
    /**
     * Lines are split on CRLF only, so a file with bare LF endings reads as one long line and
     * keeps only the text up to its first "=" as the key.
     */
    String pvstrSep = "\r\n";
    
    public Hashtable<String, String> Get() {
		return pvclsIni;
	}
	
	public void Set(Hashtable<String, String> value) { 
		pvclsIni = value;
	}
	
	public Inis() {
		//Valores por Defecto
	}
		
	public Inis(String vlstrIniFile) {
		pvstrIniFile = vlstrIniFile;
	}
	
	/**
	 * Does nothing when the file is missing, leaving the current entries in place; once the file
	 * exists, all previous entries are cleared before loading.
	 */
	public void LoadIni() {
		// Carga el fichero INI indicado
		try {
			if (Files.FileExist(pvstrIniFile)) {
				String lcstrIniString = Files.FileLoad(pvstrIniFile);
				// obtener las líneas del texto
				String[] lcstrLines = lcstrIniString.split(pvstrSep);
				int lcintPos = 0;
				String lcstrKey = "";
				String lcstrValue = "";
				pvclsIni.clear();
				for (String lcstrLine : lcstrLines) {
					// Only the first "=" separates, so "a=b=c" gives key "a" and value "b=c".
					// Lines without "=" are dropped, and a later duplicate key overwrites an
					// earlier one.
					lcintPos = lcstrLine.indexOf("=");
					if (lcintPos >= 0) {
						// The key is trimmed but the value is not, so spaces after "=" stay part
						// of the value.
						lcstrKey = Strings.SYSSTRLEFT(lcstrLine, lcintPos).trim().toLowerCase();
						lcstrValue = Strings.SYSSTRMID(lcstrLine, lcintPos + 1);
						pvclsIni.put(lcstrKey, lcstrValue);
					}
				}
			}
		} catch (Exception er) { }
	}
	
	/**
	 * Same parsing as the file loader, but the text is passed in directly. A null argument is
	 * swallowed by the catch, leaving the current entries untouched.
	 */
	public void LoadIni(String vlstrIniString) {
		try {
			// obtener las líneas del texto
			String[] lcstrLines = vlstrIniString.split(pvstrSep);
			int lcintPos = 0;
			String lcstrKey = "";
			String lcstrValue = "";
			pvclsIni.clear();
			for (String lcstrLine : lcstrLines) {
				lcintPos = lcstrLine.indexOf("=");
				if (lcintPos >= 0) {
					lcstrKey = Strings.SYSSTRLEFT(lcstrLine, lcintPos).trim().toLowerCase();
					lcstrValue = Strings.SYSSTRMID(lcstrLine, lcintPos + 1);
					pvclsIni.put(lcstrKey, lcstrValue);
				}
			}
		} catch (Exception er) { }
	}
	
	public boolean ContainsKey(String vlstrKey) {
		//Determina si existe una clave
		String lcstrKey = vlstrKey.toLowerCase();
		return pvclsIni.containsKey(lcstrKey);
	}
	
	public String ReadKey(String vlstrKey) {
		//Obtiene el valor de la clave
		String lcstrKey = vlstrKey.toLowerCase();
		String lcstrOut = "";
		// A missing key gives "" here, so an empty value and an absent key look the same; use
		// ContainsKey to tell them apart.
		if (pvclsIni.containsKey(lcstrKey)) lcstrOut = pvclsIni.get(lcstrKey);
		return lcstrOut;
	}
	
	public String ReadKey(String vlstrKey, String vlstrDefault) {
		//Obtiene el valor de la clave y si no existe devuelve el valor por defecto
		String lcstrKey = vlstrKey.toLowerCase();
		String lcstrOut = "";
		if (pvclsIni.containsKey(lcstrKey)) {
			lcstrOut = pvclsIni.get(lcstrKey);
		} else {
			lcstrOut = vlstrDefault;
		}
		return lcstrOut;
	}
	
	public enum KeyType {Todas, Igual, Diferente, Inicio, No_Inicio, Final, No_Final, Contiene, No_Contiene}
	
	public Hashtable<String, String> ReadKeys(String vlstrKeyFilterCriteria) {
		//Obtiene las claves
		return ReadKeys(vlstrKeyFilterCriteria, KeyType.Igual);
	}
	
	/**
	 * Returns a new table holding the matching entries. The filter is lowercased to match the
	 * stored keys; an empty filter matches every key for Inicio, Final and Contiene, and none for
	 * their negations.
	 */
	public Hashtable<String, String> ReadKeys(String vlstrKeyFilterCriteria, KeyType vlenuType) {
		Hashtable<String, String> lcclsOutput = new Hashtable<String, String>();
		String lcstrFilter = vlstrKeyFilterCriteria.toLowerCase();
		boolean lcbooSuccess = false;
		for (Enumeration<String> lcclsEnumeration = pvclsIni.keys(); lcclsEnumeration.hasMoreElements();)
		{
			lcbooSuccess = false;
			String lcstrKey = lcclsEnumeration.nextElement();
			
			switch (vlenuType) {
				case Todas:
					lcbooSuccess = true;
					break;
				case Igual:
					lcbooSuccess = lcstrKey.equals(lcstrFilter);
					break;
				case Diferente:	
					if (lcstrKey.equals(lcstrFilter)) {
						lcbooSuccess = false;
					  } else {
						lcbooSuccess = true;
						}
					break;
				case Inicio:	
					lcbooSuccess = lcstrKey.startsWith(lcstrFilter);
					break;
				case No_Inicio:
					if (lcstrKey.startsWith(lcstrFilter)) {
						lcbooSuccess = false;
					  } else {
						lcbooSuccess = true;
						}
					break;
				case Final:
					lcbooSuccess = lcstrKey.endsWith(lcstrFilter);
					break;
				case No_Final:
					if (lcstrKey.endsWith(lcstrFilter)) {
						lcbooSuccess = false;
					  } else {
						lcbooSuccess = true;
						}						
					break;
				case Contiene:
					if (lcstrKey.indexOf(lcstrFilter) >= 0) { 
						lcbooSuccess = true;
					  } else {
						lcbooSuccess = false;  
						}
					break;
				case No_Contiene:
					if (lcstrKey.indexOf(lcstrFilter) >= 0) {
						lcbooSuccess = false;
					  } else {
						lcbooSuccess = true;
						}
					break;
				default:
					lcbooSuccess = true;
					break;
			}
						
			if (lcbooSuccess) {
				lcclsOutput.put(lcstrKey, pvclsIni.get(lcstrKey));  
			}
			
		}
		return lcclsOutput;
	}
	
	public void DeleteKey(String vlstrKey) {
		//Borrar una clave
		String lcstrKey = vlstrKey.toLowerCase();
		if (pvclsIni.containsKey(lcstrKey)){
			pvclsIni.remove(lcstrKey);
		}
	}
	
	public void WriteKey(String vlstrKey  ,String vlstrValue) {
		//Escribir un valor a una clave y si no existe la inicializa al valor
		String lcstrKey = vlstrKey.toLowerCase();
		pvclsIni.put(lcstrKey,vlstrValue);
	}
	
	/**
	 * Hashtable enumeration has no fixed order, so lines are not written back in the order they
	 * were read. The text goes to a ".tmp" file first, which replaces the file only once it is
	 * whole; false means the save failed and the old file was kept.
	 */
	public boolean SaveIni() {
		// Escribe el IniFile
		boolean lcbooResp = false;
		try {
			String lcstrFile = IniToText();
			String lcstrTmpFile = pvstrIniFile + ".tmp";
			Files.FileWrite(lcstrTmpFile, -2, lcstrFile);
			if (Files.FileLen(lcstrTmpFile) == lcstrFile.length()) {
				lcbooResp = Files.FileMove(lcstrTmpFile, pvstrIniFile);
			}
		} catch (Exception er) { }
		return lcbooResp;
	}
	
	/**
	 * Builds the same text SaveIni writes, each line ending in CRLF, including the last one.
	 */
	public String IniToText(){
		StringBuilder lcstrTexto = new StringBuilder();
		for (Enumeration<String> lcclsEnumeration = pvclsIni.keys(); lcclsEnumeration.hasMoreElements();) {
			String lcstrKey = lcclsEnumeration.nextElement();
			lcstrTexto.append(lcstrKey + "=" + pvclsIni.get(lcstrKey) + pvstrSep);
		}
		return lcstrTexto.toString();		
	}
	
}
