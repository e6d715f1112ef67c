/*
 * Sends a game's card statistics to a server and returns the number the server replies with.
 * ServerWriteStatCards builds a form-encoded body from the game id and counters 1 to 40 of
 * ResStatC into the shared SendPOST, sets ResultPOST to "-1", starts MyTaskCards and polls until
 * the task replaces that value. The task posts SendPOST to an address produced by GAMES.FromShifr
 * and parses each reply line for the digits after a '$'. ResultPOST is volatile because the task's
 * thread writes it while the calling thread polls it.
 */
package ru.solberen.units;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class CARDSIND {
	public static String SendPOST		= "";
	public static volatile String ResultPOST	= "";
	public static boolean WasStatInd	= false;
	/**
	 * Holds 41 slots, but only indexes 1 to 40 are sent; slot 0 never goes into the request.
	 */
	public static int ResStatC[]		= new int[41];
	public static boolean WTGood=false;
	static public String PHPPathStatCards	= "httr966xxx8amorcnz-fgf8amo6suepu6utcta8rhr";
	static public String PHPPathStatCardsS	= "httru966xxx8amorcnz-fgf8amo6suepu6utcta8rhr";
	
	public static final class MyTaskCards extends AsyncTask<Void, String, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			OutputStreamWriter writer = null;
			BufferedReader reader = null;
			// Reset so that a success from an earlier run can't count for this one.
			WTGood=false;
			try {
				URL url = new URL(GAMES.FromShifr(PHPPathStatCards));
				// On SDK versions above 28 the second path replaces the first.
				if (Build.VERSION.SDK_INT>28){
					url = new URL(GAMES.FromShifr(PHPPathStatCardsS));
				}
				URLConnection conn = url.openConnection(); // Open the connection 
				conn.setDoOutput(true); 
				writer = new
				OutputStreamWriter(conn.getOutputStream()); 
				writer.write(CARDSIND.SendPOST); // Write POST query string (if any needed)
				writer.flush(); 
				reader = new BufferedReader(new
						InputStreamReader(conn.getInputStream())); 
				String line; // Read line      
				while ((line = reader.readLine()) != null) {
					// Every line is parsed in turn, so ResultPOST ends up holding the number from
					// the last line that had a '$' followed by at least one character.
					result = line;
					if (result.length()>0){
						// Find the last '$' (not at the end) and take the digits that follow it
						for (int TT=result.length();TT>=1;TT--){
							// The TT<length test skips a '$' in final position, which has nothing
							// after it.
							if ((result.substring(TT-1,TT).equals("$")&(TT<result.length()))){
								int TFF=0;
								int TFF0, TFF1, TFF2, TFF3, TFF4, TFF5, TFF6,TFF7,TFF8,TFF9;
								for (int UU=TT+1;UU<=result.length();UU++){
									// Forcing TFF to 1 at the final character ends the scan there
									// even when that character is a digit.
									if (UU==result.length())TFF=1;
									TFF0 = (result.substring(UU-1,UU).equals("0"))?0:1;
									TFF1 = (result.substring(UU-1,UU).equals("1"))?0:1;
									TFF2 = (result.substring(UU-1,UU).equals("2"))?0:1;
									TFF3 = (result.substring(UU-1,UU).equals("3"))?0:1;
									TFF4 = (result.substring(UU-1,UU).equals("4"))?0:1;
									TFF5 = (result.substring(UU-1,UU).equals("5"))?0:1;
									TFF6 = (result.substring(UU-1,UU).equals("6"))?0:1;
									TFF7 = (result.substring(UU-1,UU).equals("7"))?0:1;
									TFF8 = (result.substring(UU-1,UU).equals("8"))?0:1;
									TFF9 = (result.substring(UU-1,UU).equals("9"))?0:1;
									// The ten-way AND is 1 only for a non-digit. For "ok$42x",
									// TT=3, and UU=6 reads 'x', giving substring(3,5) = "42"; for
									// "ok$42" the last '2' is a digit, so the AND is 0 and
									// substring(3,5) is again "42".
									TFF=TFF | (TFF0&TFF1&TFF2&TFF3&TFF4&TFF5&TFF6&TFF7&TFF8&TFF9);
									if (TFF>0){
										// Takes the characters from just after '$' up to the first
										// non-digit or the end of the line, which may be an empty string.
										ResultPOST = result.substring(TT,UU-(TFF0&TFF1&TFF2&TFF3&TFF4&TFF5&TFF6&TFF7&TFF8&TFF9));
										WTGood=true;
										break;
									}
								}
								// Only the last '$' in a line is examined.
								break;
							}
						}
					}
				}
				// A reply with no number after a '$' reports "0", as a failure does.
				if (!WTGood) ResultPOST = "0";
				writer.close();
				reader.close();
			} catch (Exception e) {
				WTGood=false;
				ResultPOST = "0";
				try {
					if (writer != null) writer.close();
					if (reader != null) reader.close();
				} catch (Exception e2) {
				}
			}
			// Returns the last line read, or null; onPostExecute does nothing with it.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}

	public static final String ServerWriteStatCards(int NG_LG){
		// Callers must fill ResStatC before calling, since its entries are read here.
		SendPOST="gid="+NG_LG+"&R1="+ResStatC[1]+"&R2="+ResStatC[2]+"&R3="+ResStatC[3]+"&R4="+ResStatC[4]+"&R5="+ResStatC[5]+"&R6="+ResStatC[6]+"&R7="+ResStatC[7]+"&R8="+ResStatC[8]+"&R9="+ResStatC[9]+"&R10="+ResStatC[10]+"&R11="+ResStatC[11]+"&R12="+ResStatC[12]+"&R13="+ResStatC[13]+"&R14="+ResStatC[14]+"&R15="+ResStatC[15]+"&R16="+ResStatC[16]+"&R17="+ResStatC[17]+"&R18="+ResStatC[18]+"&R19="+ResStatC[19]+"&R20="+ResStatC[20]+"&R21="+ResStatC[21]+"&R22="+ResStatC[22]+"&R23="+ResStatC[23]+"&R24="+ResStatC[24]+"&R25="+ResStatC[25]+"&R26="+ResStatC[26]+"&R27="+ResStatC[27]+"&R28="+ResStatC[28]+"&R29="+ResStatC[29]+"&R30="+ResStatC[30]+"&R31="+ResStatC[31]+"&R32="+ResStatC[32]+"&R33="+ResStatC[33]+"&R34="+ResStatC[34]+"&R35="+ResStatC[35]+"&R36="+ResStatC[36]+"&R37="+ResStatC[37]+"&R38="+ResStatC[38]+"&R39="+ResStatC[39]+"&R40="+ResStatC[40];
		// "-1" marks the request as pending; the task replaces it with digits or "0", which ends
		// the wait.
		ResultPOST="-1";
		new MyTaskCards().execute();
		// Wait until the background task has stored a result
		while (ResultPOST.equals("-1")){
			try {
				// Polls every 200 ms, and an interrupt is ignored, so the loop keeps waiting.
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}
		return ResultPOST;
	}
	
}
