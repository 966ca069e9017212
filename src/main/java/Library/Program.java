/*
 * Runs a timed playlist for one display zone and sends each step to the EventManager callback. The
 * Handler loop calls ProgramMethod on every tick. ProgramMethod checks the configured opening
 * hours, picks the schedule file that applies now, and reads the entry at pvintProgramPos.
 * ProcFile then checks that entry and dispatches it, and the delay it returns sets the next tick.
 * pvintProgramPos, pvbooVuelta and pvstrComandoAnt carry state between ticks. End stops the loop,
 * and ResetTimer replaces the pending tick.
 */
package Library;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

public class Program {
	
	/**
	 * Zone number sent with every event and used as the first part of each schedule key; for
	 * example, zone 2 at position 3 reads "2.3.Type".
	 */
	private int pvintZona = 0;
	/**
	 * Checked only before rescheduling, so the tick in progress still finishes but no further tick
	 * is posted.
	 */
	private boolean pvbooEnd = false;
	/**
	 * A Handler built without a Looper argument binds to the constructing thread's Looper, so
	 * every tick runs on that thread.
	 */
	private Handler pvclsHandler = new Handler();
	/**
	 * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so slot 0 is
	 * never used.
	 */
	String pvstrDiasVec[] = new String[] {"","D","L","M","W","J","V","S"};
	private String pvstrPath = "";
	/**
	 * One-based entry position; ProgramMethod increments it after each entry, resets it to 1 when
	 * idle, and G entries can redirect it.
	 */
	private int pvintProgramPos = 1;
	/**
	 * Set when position 1 starts and cleared by any processed entry; if it is still set when
	 * position 1 comes round again, no entry played in the whole pass, so black is sent with a 5 s
	 * wait.
	 */
	private boolean pvbooVuelta = false;
	private Inis pvclsInis = new Inis();
	/**
	 * Comma list set by RegionGPS; ProcFile consults it only when configuration.Region is empty.
	 */
	private String pvstrGPSRegion = "";
	/**
	 * Last TV command that the callback accepted; a TV entry with the same File is not sent again.
	 */
	private String pvstrComandoAnt = "";
	// Ejecuta el siguiente elemento del programa y se reprograma con el intervalo devuelto.
	private Runnable onProgramItemEnds = new Runnable() {
		@Override
		public void run() {
			if (!pvbooEnd) {
				int lcintInterval = ProgramMethod();
				pvclsHandler.postDelayed(this, lcintInterval);
			}
		}
	};
	
	private EventManager pvclsEvent;
	  
	/**
	 * All actions and log messages leave through Execute; load events treat -1 as rejection, and
	 * TV treats 0 as acceptance.
	 */
	public  interface EventManager {
		int Execute(String parEvent, int parZona, String parDato1, String parDato2);
	   }  

    /**
     * Allowed values of an entry's Type, matched with valueOf after trimming and upper-casing.
     */
    public enum ProgramType {
    	TV,I,IA,V,F,B,BF,G1,G2,G3,G4,G5,G6,H,S
    }  

	
	/**
	 * The first tick comes 1 s later on this thread's Looper, so it cannot run before pvstrPath is
	 * assigned below.
	 */
	public Program(int parZona, Inis parInis,final EventManager parEvent) {
		pvintZona = parZona;
		pvclsEvent = parEvent;
		pvclsInis = parInis;
		pvclsHandler.postDelayed(onProgramItemEnds, 1000); // inicia despues de 1 segundo
		pvstrPath = Files.GetExternalStorageDirectory()+"/NCCPlayer/";
	}

	public  void RegionGPS(String parRegion){
		pvstrGPSRegion = parRegion;
	}
	
	public  void End() {
		pvbooEnd = true;
	}
	
	public  void SetProgramPos(int parPos ) {
		pvintProgramPos = parPos;
	}

	/**
	 * Passing null removes every pending callback and message of this handler, so exactly one tick
	 * remains queued; pvbooEnd is left as it is.
	 */
	public  void ResetTimer(int parInterval) {
		try {
			pvclsHandler.removeCallbacksAndMessages(null);
		    pvclsHandler.postDelayed(onProgramItemEnds, parInterval);
		} catch (Exception e) {
			
		}
	}
	
	public  String READINI(String parClave) {
		return pvclsInis.ReadKey(parClave);		
	}

	/**
	 * Builds a dotted key; section "1.4" with key "File" reads "1.4.File".
	 */
	private  String READPROGRAM(Inis parInis,String parSeccion,String parClave) {
		return parInis.ReadKey(parSeccion+"."+parClave);	
	}

    private void DEBUG(String parMessage){
    	pvclsEvent.Execute("DEBUG",pvintZona, "Program Z:"+pvintZona +" "+parMessage,"");
    }
	
    private void ERROR(String parMessage){
    	pvclsEvent.Execute("ERROR",pvintZona, "Program Z:"+pvintZona +" "+parMessage,"");
    }

    /**
     * Writes one log line only when Configuration.Dat is "Y" in any case; single quotes in text
     * values are doubled so they stay inside the SQL literals.
     */
    private void WRITEDATASQL(int parZona,String parTipo,String parArch,int parIntervalo){
    	if (!READINI("Configuration.Dat").toUpperCase().equals("Y"))
    		return;
		Calendar lcclsCalendar = Calendar.getInstance();
		Calendar Ahora = (Calendar) lcclsCalendar.clone();
    	// Rounds the file-name time down to a quarter hour, e.g. 10:37:42 becomes 10:30:00; Ahora
    	// keeps the real time for the logged content.
    	int lcintMin = (lcclsCalendar.get(Calendar.MINUTE) / 15) * 15;
    	lcclsCalendar.set(Calendar.MINUTE,lcintMin);
    	lcclsCalendar.set(Calendar.SECOND,0);
    	String lcstrCliente = READINI("Configuration.Cliente");
    	String lcstrID = READINI("Configuration.ID");
    	String lcstrSQL ="INSERT INTO Log(Customer_Code, Player_Code, Zone_Code, Content_DateTime, Content_Type, Content_FileName, Content_Duration) VALUES ('"+
		   lcstrCliente.replace("'", "''") +"', '"+ 
		   lcstrID.replace("'", "''") +"', '"+ 
		   parZona +"','"+
		   Strings.SYSFORMAT(Ahora.getTime(),"yyyy/MM/dd HH:mm:ss.SSS") +"', '"+ 
		   parTipo.replace("'", "''") +"', '"+ 
		   parArch.replace("'", "''") +"', '"+ 
		   parIntervalo +"');";
    	// All entries logged within the same quarter hour share one file name, one line each.
    	Files.FileWrite(pvstrPath+"Log/"+Strings.SYSFORMAT(lcclsCalendar.getTime(),"yyyyMMddHHmmss")+".SqlTemp",-1,lcstrSQL+"\r\n");
	}

    
    /**
     * Returns the delay in ms before the next tick; 5000 is kept when an exception is caught.
     */
    private  int ProgramMethod () {
		int lcintInterval = 5000;
		try {
			if (ValidaHorario()) {
				String lcstrFileName = NextFile(pvstrPath+"Program/");
				if (!lcstrFileName.equals("")) {
				   Inis lcclsInis;
				   lcclsInis = new Inis(pvstrPath+"Program/"+lcstrFileName);
				   lcclsInis.LoadIni();
				   // si no existe la posicion actual vuelve al inicio del programa.
				   String lcstrType= READPROGRAM(lcclsInis,pvintZona+"."+pvintProgramPos,"Type");         
				   if ( lcstrType.equals(""))
					   pvintProgramPos = 1;
				   // inicia el programa
				   if (pvintProgramPos==1) {
					   if (pvbooVuelta) {
						 pvclsEvent.Execute("NegroLoad", pvintZona, pvintZona +"","");
						 pvbooVuelta = false;
						 return 5000;
					   } else {
						pvbooVuelta = true;
					   }
				   }
				   // Runs before ProcFile, so the reported percentage reflects the position about
				   // to play.
				   Progreso(lcclsInis, pvintZona);
				   int [] lcintResp = ProcFile(lcclsInis);
				   // The position advances even when the entry was not processed, so a failing
				   // entry is skipped, usually after ProcFile's 50 ms delay.
				   if (lcintResp[0] == 1) pvbooVuelta = false;
				   lcintInterval = lcintResp[1];
				   pvintProgramPos++;
				} else {
					// Envia negro y espera que se cree un xml del programa.
					pvclsEvent.Execute("NegroLoad", pvintZona,pvintZona +"","");
					lcintInterval = 5000;
					pvintProgramPos = 1;
				}
			} else {
				// Envia negro.
				pvclsEvent.Execute("NegroLoad", pvintZona,pvintZona +"","");
				lcintInterval = 5000;
				pvintProgramPos = 1;
			}
		} catch (Exception er) {
			ERROR("pvtrmTimerProgram "+er.getMessage()); 
		}
		return lcintInterval;
	}

    
    /**
     * Counts entries from position 1 up to the first empty Type and reports position*100/count,
     * truncated; position 3 of 8 gives 37, and zero entries gives 0.
     */
    private void Progreso(Inis parInis,int parZona){
    	try {
    		int lcintCount = 0;
    		int lcintProgreso = 0;
    		while (true) 
    	      if (READPROGRAM(parInis,parZona+"."+(lcintCount+1),"Type").equals(""))
    	    	break;
    	      else 
    	    	lcintCount++;
    		if (lcintCount==0)
    			lcintProgreso = 0;
    		else 
    			lcintProgreso = (int)((double)pvintProgramPos/(double)lcintCount*100);
    		pvclsEvent.Execute("Progreso",parZona,""+lcintProgreso,"");
    	} catch (Exception e) {
    		
    	}
    }
    
    /**
     * Returns the full path of a randomly chosen GIF, JPG, JPEG, BMP or PNG in the folder, or ""
     * when the folder is missing or holds no image; ".TEMP" files are skipped.
     */
    private String RandomFile(String parPath){
       String lcstrFilesVec[];
       String lcstrFileExt,lcstrNewFile="";
       try {
    	 if (!parPath.trim().endsWith("/")) parPath = parPath.trim()+"/";
         if (Files.DirectoryExists(parPath)) {
        	lcstrFilesVec = Files.GetFiles(parPath, "");
            ArrayList<String> lcclsFiles = new ArrayList<String>();
            for (String lcstrFilePath : lcstrFilesVec) {
            	// The dot-separated piece chosen by the piece count is upper-cased and compared as
            	// the extension.
            	lcstrFileExt = Strings.SYSSTRPARSE(lcstrFilePath,".",Strings.SYSSTRPARSECOUNT(lcstrFilePath, ".")).toUpperCase();
                if (!lcstrFileExt.equals("TEMP")) { 
                	// archivos de imagen.
                    if (lcstrFileExt.equals("GIF") ||
                        lcstrFileExt.equals("JPG") ||
                        lcstrFileExt.equals("JPEG") ||
                        lcstrFileExt.equals("BMP") ||
                        lcstrFileExt.equals("PNG")) {
                             lcclsFiles.add(parPath + lcstrFilePath);
                       }	
                    }
            }
            int lcintCount = lcclsFiles.size();
            if (lcintCount>0) {
        	  Calendar lcclsCalendar = Calendar.getInstance();
              // Seeded from the current time in ms on every call.
              Random lcclsRandom = new Random(lcclsCalendar.getTimeInMillis());
        	  int lcintRandomNumber = lcclsRandom.nextInt(lcintCount);
              lcstrNewFile = lcclsFiles.get(lcintRandomNumber);
            }
        }	 
       } catch(Exception er) {
    	   ERROR("RandomFile "+er.getMessage()); 
       }
       return lcstrNewFile;
    }
    
    
    /**
     * Chooses the schedule file, among those ending ".1.xsl", that applies now, or returns "" if
     * none does.
     */
    private String NextFile(String parPath){
       String lcstrNextFile = "";
       String lcstrFilesVec[]; 
       try {
	       if (Files.DirectoryExists(parPath)) {
	       	lcstrFilesVec = Files.GetFiles(parPath, ".1.xsl");
		    // Sorted names put earlier start values first, which the break below relies on.
		    Arrays.sort(lcstrFilesVec); //ordena la lista de archivos.
	        int lcintPrioridadFinal = -1;
	        for (String lcstrFilePath : lcstrFilesVec) {
	          // nombre: FechaInicio_HoraI_HoraF_Prioridad_Dias
	          String lcstrFile = lcstrFilePath.replace(parPath, "").toUpperCase().replace(".1.XSL","");
	          long lclngFechaInicio = Strings.SYSVALLONG(Strings.SYSSTRPARSE(lcstrFile,"_",1));
	          // Start and end times are padded to six digits so they compare with the HHmmss value
	          // of now.
	          long lclngHoraI       = Strings.SYSVALLONG(Strings.SYSSTRADJUST(Strings.SYSSTRPARSE(lcstrFile,"_",2),6,'0',1));
	          long lclngHoraF       = Strings.SYSVALLONG(Strings.SYSSTRADJUST(Strings.SYSSTRPARSE(lcstrFile,"_",3),6,'0',1));
	          int  lcintPrioridad   = Strings.SYSVALINT32(Strings.SYSSTRPARSE(lcstrFile,"_",4));
	          String lcstrDias      = Strings.SYSSTRPARSE(lcstrFile,"_",5);
	          Calendar lcclsCalendar = Calendar.getInstance();
	          long lclngFechaHora = Strings.SYSVALLONG(Strings.SYSFORMAT(lcclsCalendar.getTime(),"yyyyMMddHHmmss"));
	          long lclngHora      = Strings.SYSVALLONG(Strings.SYSFORMAT(lcclsCalendar.getTime(),"HHmmss"));
	          String lcstrHoy       = pvstrDiasVec[lcclsCalendar.get(Calendar.DAY_OF_WEEK)];
	          // Stops at the first file whose start value is not earlier than now; every later
	          // file in sort order is ignored.
	          if (lclngFechaInicio >= lclngFechaHora) break;
	          // The day letters must include today's letter, and now must fall in [start, end)
	          // with no wrap past midnight; among matches the highest priority wins, and a tie
	          // goes to the later name.
	          if (lcstrDias.indexOf(lcstrHoy) >= 0 &&
	       		   lclngHora >= lclngHoraI && lclngHora < lclngHoraF )	  
	       			   if (lcintPrioridad >= lcintPrioridadFinal) {
	       			      lcintPrioridadFinal = lcintPrioridad;
	       			      lcstrNextFile = lcstrFilePath;
	       		   }	   
	          }	  
	        }
		 } catch(Exception er) {
		   ERROR("NextFile "+er.getMessage()); 
		}
	    return lcstrNextFile;
	 }

	
	 /**
	  * True when now falls inside the day's opening ranges; an empty general schedule means always
	  * open.
	  */
	 private boolean ValidaHorario(){
		 long lclngHoraI,lclngHoraF,lclngHora;
		 String lcstrHoy,lcstrMesDiaHoy,lcstrHorario,lcstrFestivos,lcstrHorarioHoyActivo,lcstrHorarioFestivoActivo; 
		 String lcstrHorarioVec[];
		 boolean lcbooValido = false;
		 lcstrHorario = READINI("configuration.Horario").trim().replace(":","");
		 Calendar lcclsCalendar = Calendar.getInstance();
		 lcstrHoy = pvstrDiasVec[lcclsCalendar.get(Calendar.DAY_OF_WEEK)];
		 // Leer horario para el dia y si esta activo reemplaza el horario general.
		 String lcstrHorarioHoy = READINI("configuration.Horario."+lcstrHoy).trim().replace(":","");
		 // A per-day value counts only when its first character is "1"; the rest replaces the
		 // general schedule, and "1" alone becomes "0000-0000", which never matches, so the zone
		 // is closed that day.
		 if (!lcstrHorarioHoy.equals("")) {
			 lcstrHorarioHoyActivo = Strings.SYSSTRLEFT(lcstrHorarioHoy,1);
			 if (lcstrHorarioHoyActivo.equals("1")) {
			   lcstrHorario = Strings.SYSSTRMID(lcstrHorarioHoy,1);
			   if (lcstrHorario.equals("")) lcstrHorario = "0000-0000";
			 }
		 }
		 // Leer festivos para todo el año
		 lcstrFestivos = READINI("configuration.Festivos."+Strings.SYSFORMAT(lcclsCalendar.getTime(),"yyyy"));	 
		 if (!lcstrFestivos.equals("")) {
			// Surrounding commas give whole-entry matches; list "1225,0101" becomes ",1225,0101,"
			// and is searched for ",0101,".
			lcstrFestivos ="," + lcstrFestivos + ",";
			lcstrMesDiaHoy = ","+ Strings.SYSFORMAT(lcclsCalendar.getTime(),"MMdd") + ",";
			// Recorre lista buscando si es festivo.
		    if (lcstrFestivos.indexOf(lcstrMesDiaHoy) >= 0) {
				 // Recupera el horario de los festivos.
				 String lcstrHorarioFestivo = READINI("configuration.Horario."+"F").trim().replace(":","");			
				 // Checked after the per-day override, so on a listed holiday an active "F"
				 // schedule wins.
				 if (!lcstrHorarioFestivo.equals("")) {
				   lcstrHorarioFestivoActivo = Strings.SYSSTRLEFT(lcstrHorarioFestivo,1);
				   if (lcstrHorarioFestivoActivo.equals("1")) {
					  lcstrHorario = Strings.SYSSTRMID(lcstrHorarioFestivo,1);
					  if (lcstrHorario.equals(""))
						  lcstrHorario = "0000-0000";
				   }
				 }
		    }			 
		 }
		 lclngHora = Strings.SYSVALLONG(Strings.SYSFORMAT(lcclsCalendar.getTime(),"HHmmss"));
		 // Si es vacio el horario es valido.
		 if (lcstrHorario.equals(""))
			return true;
		 lcstrHorarioVec =lcstrHorario.split(",");
		 for (String lcstrHora : lcstrHorarioVec) {
	        lclngHoraI = Strings.SYSVALLONG(Strings.SYSSTRADJUST(Strings.SYSSTRPARSE(lcstrHora,"-",1),6,'0',1));
	        lclngHoraF = Strings.SYSVALLONG(Strings.SYSSTRADJUST(Strings.SYSSTRPARSE(lcstrHora,"-",2),6,'0',1));
	        // A range whose start is later than its end wraps midnight; "2200-0600" is open at
	        // 23:00 and at 05:00, and closed at 12:00.
	        if ((lclngHora >= lclngHoraI && lclngHora < lclngHoraF) || (lclngHoraI > lclngHoraF && (lclngHora >= lclngHoraI || lclngHora < lclngHoraF))) {
				 lcbooValido = true;
	  			 break;
	  		  }	
		 }
		 return lcbooValido;
	 }
	 
	 
	 
	/**
	 * Returns {processed flag, delay in ms}; the flag is 0 when the day, time or region check
	 * fails or the callback rejects the entry, and the delay drops to 50 ms when the entry is not
	 * accepted.
	 */
	private int[] ProcFile(Inis parInis){
		 int lcintInterval,lcintProgramPos;
		 long lclngHoraF,lclngHoraI,lclngHora;
		 String lcstrDiasProg,lcstrArch,lcstrFileAbs,lcstrParam1,lcstrFade,lcstrRandomFile,lcstrHoy,lcstrType; 
		 int lcintRegion,lcintSalida;
		 String lcstrGPSRegionLocal;
		 boolean lcbooRegion,lcbooFade;
		 int lcintResp[] = new int[2];
		 lcintResp[0] = 1; // 1 indica que el elemento fue procesado
		 try {
			lcintProgramPos = pvintProgramPos;
			lclngHoraI = Strings.SYSVALLONG(Strings.SYSSTRADJUST(READPROGRAM(parInis,pvintZona+"."+lcintProgramPos,"HoraI"),6,'0',1));
			lclngHoraF = Strings.SYSVALLONG(Strings.SYSSTRADJUST(READPROGRAM(parInis,pvintZona+"."+lcintProgramPos,"HoraF"),6,'9',1));
			lcstrDiasProg = ","+READPROGRAM(parInis,pvintZona+"."+lcintProgramPos,"Dias").toUpperCase()+",";
			lcstrType = READPROGRAM(parInis,pvintZona+"."+lcintProgramPos,"Type").trim().toUpperCase();
			lcstrArch = READPROGRAM(parInis,pvintZona+"."+lcintProgramPos,"File").trim();
			lcstrFileAbs = lcstrArch.replace("\\","/");
			lcintInterval = Strings.SYSVALINT32(READPROGRAM(parInis,pvintZona+"."+lcintProgramPos,"Time"));
			lcstrParam1 = READPROGRAM(parInis,pvintZona+"."+lcintProgramPos,"Param1");
			lcstrFade = READPROGRAM(parInis,pvintZona+"."+lcintProgramPos,"Fade").trim().toUpperCase();
			// Fade is on when the key is empty or "Y"; any other value turns it off.
			lcbooFade = true;
			if (!lcstrFade.equals(""))
				if (lcstrFade.equals("Y"))
					lcbooFade = true;
				else	
					lcbooFade = false;
		    //Valida hora
		    Calendar 	lcclsCalendar = Calendar.getInstance();
		    lclngHora      = Strings.SYSVALLONG(Strings.SYSFORMAT(lcclsCalendar.getTime(),"HHmmss"));
		    lcstrHoy       = pvstrDiasVec[lcclsCalendar.get(Calendar.DAY_OF_WEEK)];
	        // valida el dia de la semana.
			if (lcstrDiasProg.indexOf("," + lcstrHoy + ",") >= 0) {  
	          // valida la hora
				if (lclngHoraI == 0 || (lclngHora >= lclngHoraI && lclngHora <= lclngHoraF && lclngHoraF!=0)) {
	           // valida la region
			    lcintRegion = Strings.SYSVALINT32(READPROGRAM(parInis,pvintZona+"."+lcintProgramPos,"Region"));
		        lcbooRegion = false;
			    lcstrGPSRegionLocal  =  READINI("configuration.Region").trim();
			    if (!lcstrGPSRegionLocal.equals("")) {
			    	lcstrGPSRegionLocal = ","+lcstrGPSRegionLocal+",";
			    }	
                // Valida region de los archivos "Los archivos pueden contener multiregion"
			    if ((lcstrGPSRegionLocal.equals("") && lcintRegion==0) || (!lcstrGPSRegionLocal.equals("") && (lcstrGPSRegionLocal.indexOf(","+lcintRegion+",")  >= 0  || lcintRegion==0))) 
			    	lcbooRegion = true;
			    // Valida region del GPS.
                if (lcstrGPSRegionLocal.equals("") && ((pvstrGPSRegion.equals("") && lcintRegion==0) || (!pvstrGPSRegion.equals("") && ((","+pvstrGPSRegion+",").indexOf(","+lcintRegion+",") >= 0 || lcintRegion==0) ))) 
                	  lcbooRegion = true;
			    if (lcbooRegion) {
			      // aqui realiza el procesamiento de los archivos.	  
			    	lcintSalida = -1;
			    	try {
			      // valueOf throws for a type outside ProgramType; the inner catch reports it, so
			      // lcintSalida stays -1 and the item is retried after 50 ms without being logged.
			      switch (ProgramType.valueOf(lcstrType)) {
				    // lcintSalida stays -1 here even when the command is sent, so TV entries are
				    // not logged and the next tick follows after 50 ms.
				    case TV: 
				    	 if (!lcstrArch.equals(pvstrComandoAnt))
					     if (pvclsEvent.Execute("TV",pvintZona, lcstrArch, lcstrParam1)==0)
					    	 pvstrComandoAnt = lcstrArch;
				     break;
				    case I:
					      lcintSalida = pvclsEvent.Execute("ImagenLoad",pvintZona, lcstrFileAbs,lcbooFade?"Y":"N");
					      if (lcintSalida==-1) lcintResp[0] = 0;
					 break;
				    case IA:
					   	   // File names a folder under Data; the chosen path is made relative to
					   	   // Data again before it is sent, and an empty folder marks the entry as
					   	   // not processed.
					   	   lcstrRandomFile= RandomFile(pvstrPath+ "Data/" + lcstrFileAbs);
					       if (!lcstrRandomFile.equals("")) {
					    	   lcstrArch = lcstrRandomFile.replace(pvstrPath+"Data/","");
					           lcintSalida = pvclsEvent.Execute("ImagenLoad",pvintZona, lcstrArch,lcbooFade?"Y":"N");
						       if (lcintSalida==-1) lcintResp[0] = 0;
					       } else 
					    	  lcintResp[0] = 0;
					   break;
				    case V:
				    	   lcintSalida = pvclsEvent.Execute("VideoLoad",pvintZona,lcstrFileAbs,"");
				    	   if (lcintSalida==-1) lcintResp[0] = 0;
				    break;
				    case F:
				    	   lcintSalida = pvclsEvent.Execute("FlashLoad",pvintZona,lcstrFileAbs,"");
				    	   if (lcintSalida==-1) lcintResp[0] = 0;
				    break;
				    case B:
					       // Sends File unchanged, with backslashes kept, while BF sends the
					       // slash-converted path.
					       lcintSalida = pvclsEvent.Execute("BrowserLoad",pvintZona,lcstrArch,"");
					       if (lcintSalida==-1) lcintResp[0] = 0;
                    break;
				    case BF:
					       lcintSalida = pvclsEvent.Execute("BrowserLoadLocal",pvintZona,lcstrFileAbs,"");
					       if (lcintSalida==-1) lcintResp[0] = 0;
                    break;	
				    case G1:
				    case G2:
				    case G3:
				    case G4:
				    case G5:
				    case G6:
				    	   if (lcstrArch.equals(""))
				    		    break;
				    	   // For this zone, File is a target position stored minus one because
				    	   // ProgramMethod increments it afterwards; "4" leads to entry 4 on the
				    	   // next tick. The jump counts as accepted only when Time is positive.
				    	   int lcintZonaX = Strings.SYSVALINT32(lcstrType.replace("G",""));
				    	   if (!(lcintZonaX > 0 && lcintZonaX <= 6))
				    		   break;
				    	   if (lcintZonaX == pvintZona) {
				    		int lcintPos = Strings.SYSVALINT32(lcstrArch);
				    		if (lcintPos > 0) {
				    			pvintProgramPos = lcintPos - 1;
				    	      	if (lcintInterval > 0 )
				    	      		lcintSalida = 0;
				    		}		
				    	   } else 
				    	       pvclsEvent.Execute("Sync",lcintZonaX, lcstrArch, lcintInterval + "");
					break;
				    case H: //ocultar zona
				    	if (lcstrArch.equals(""))
				    		break;
				    	// Only zones 1 to 4 can be hidden; lcintSalida stays -1, so the entry is
				    	// not logged.
				    	int lcintZonaH = Strings.SYSVALINT32(lcstrArch);
				    	if (!(lcintZonaH > 0 && lcintZonaH <= 4)) break;
				    		pvclsEvent.Execute("Hide",lcintZonaH, lcintZonaH + "", "");
					break;
				    case S: //mostrar zona
				    	if (lcstrArch.equals(""))
				    		break;
				    	// Same range and behaviour as H, but sends Show.
				    	int lcintZonaS = Strings.SYSVALINT32(lcstrArch);
				    	if (!(lcintZonaS > 0 && lcintZonaS <= 4)) break;
				    		pvclsEvent.Execute("Show",lcintZonaS, lcintZonaS + "", "");
				    	break;
				    default:
					   break;
			        }
			    	} catch (Exception e) {
			    		ERROR("ProcFile " + e.getMessage());
			    	}
			    	if (lcintSalida >= 0 ) {
			    		 WRITEDATASQL(pvintZona,lcstrType,lcstrArch,lcintInterval);
					}	 
			    	// Si fue aceptado el comando coloca el tiempo de lo contrario coloca 50 ms.
			    	if (lcintSalida>=0)
			    	   lcintResp[1] = (lcintInterval <= 0? 50 : lcintInterval * 1000);
			    	else 
			    	   lcintResp[1] = 50;
			    } else {
			    	// Region check failed.
			    	lcintResp[0] = 0;
			    	lcintResp[1] = 50;
			    } 
			  } else {
		    	 // Time check failed.
		    	 lcintResp[0] = 0;
		    	 lcintResp[1] = 50;
			 }
			} else {
		 	   // Day check failed.
		 	   lcintResp[0] = 0;
		 	   lcintResp[1] = 50;
			}
		 } catch (Exception er) {
			ERROR("ProcFile "+er.getMessage()); 
		 }  
		 return lcintResp;
	}

	
}
