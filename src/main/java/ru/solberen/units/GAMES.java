// Stand-in: the game's own GAMES class is not part of this unit. FromShifr does not decode the
// hidden server addresses; a system property named after the string points it at a server.
package ru.solberen.units;

public class GAMES {
	public static String FromShifr(String S){
		// When a system property named S is set, its value replaces S.
		return System.getProperty(S, S);
	}
}
