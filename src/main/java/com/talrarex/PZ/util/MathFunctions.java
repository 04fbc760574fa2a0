package com.talrarex.PZ.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import org.apache.log4j.Logger;

/**
 * All arithmetic goes through BigDecimal.valueOf, which uses the double's shortest decimal string.
 * So add(0.1, 0.2) returns 0.3, not 0.30000000000000004.
 */
public class MathFunctions {
	
	public static Logger log = Logger.getLogger(MathFunctions.class);

	/**
	 * Funkcja zaokrąglająca liczbę o określonej wartości iAccuracy
	 * 
	 * @param sValue
	 *            wartość (string) która ma zostać zaokrąglona
	 * @param iAccuracy
	 *            dokładność zaokrąglenia z dokładnością do iAccuracy miejsc po
	 *            przecinku
	 * @return zaokrąglona wartość typu string
	 */
	public static String round(String sValue, int iAccuracy) {

		log.trace("************ round(sValue=" + sValue + ", iAccuracy=" + iAccuracy + ") ************");
		
		// The input must be parsable by Double.valueOf, with a dot as separator; null or ""
		// throws. toPlainString avoids exponent form: ("2.345", 2) gives "2.35" and ("1e3", 1)
		// gives "1000.0".
		return BigDecimal.valueOf(Double.valueOf(sValue)).setScale(iAccuracy, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * Funkcja zaokrąglająca liczbę o określonej wartości iAccuracy
	 * 
	 * @param dValue
	 *            wartość która ma zostać zaokrąglona
	 * @param iAccuracy
	 *            dokładność zaokrąglenia z dokładnością do iAccuracy miejsc po
	 *            przecinku
	 * @return zaokrąglona wartość
	 */
	public static double round(double dValue, int iAccuracy) {

		log.trace("************ round(dValue=" + dValue + ", iAccuracy=" + iAccuracy + ") ************");
		
		BigDecimal bigDecimalValue = BigDecimal.valueOf(dValue);

		// HALF_UP rounds ties away from zero: 2.5 gives 3 and -2.5 gives -3.
		bigDecimalValue = bigDecimalValue.setScale(iAccuracy, RoundingMode.HALF_UP);

		// Converting back to double drops trailing zeros, so round(2.0, 2) returns 2.0.
		// round(1.005, 2) returns 1.01 because valueOf sees "1.005".
		return bigDecimalValue.doubleValue();
	}

	/**
	 * Funkcja dodająca dwie liczby z wykorzystaniem arytmetyki <code>BigDecimal</code>
	 * 
	 * @param dElement1
	 *            Dodatnia lub ujemna liczba typu double
	 * @param dElement2
	 *            Dodatnia lub ujemna liczba typu double
	 * @return Suma typu double między dElement1 i dElement2
	 */
	public static double add(double dElement1, double dElement2) {

		log.trace("************ add(dElement1=" + dElement1 + ", dFactor2=" + dElement2 + ") ************");
		
		// NaN or infinite arguments throw NumberFormatException from BigDecimal.valueOf. The same
		// holds for multiply and divide.
		return BigDecimal.valueOf(dElement1).add(BigDecimal.valueOf(dElement2)).doubleValue();
	}

	/**
	 * Funkcja mnożąca dwie liczby z wykorzystaniem arytmetyki <code>BigDecimal</code>
	 * 
	 * @param dFactor1
	 *            Dodatnia lub ujemna liczba typu double
	 * @param dFactor2
	 *            Dodatnia lub ujemna liczba typu double
	 * @return Iloczyn elementów typu double
	 *         między dFactor1 i dFactor2
	 */
	public static double multiply(double dFactor1, double dFactor2) {

		log.trace("************ multiply(dFactor1=" + dFactor1 + ", dFactor2=" + dFactor2 + ") ************");
		
		return BigDecimal.valueOf(dFactor1).multiply(BigDecimal.valueOf(dFactor2)).doubleValue();
	}

	/**
	 * Funkcja dzieląca dwie liczby z wykorzystaniem arytmetyki <code>BigDecimal</code>
	 * 
	 * @param dDividend
	 *            Dodatnia lub ujemna liczba która ma zostać podzielona w dDivisor
	 * @param dDivisor
	 *            Liczba typu Double niezerowa
	 * @return Iloraz typu double
	 *         między dDividend i dDivisor
	 *
	 */
	public static double divide(double dDividend, double dDivisor) {

		log.trace("************ divide(dDividend=" + dDividend + ", dDivisor=" + dDivisor + ") ************");
		
		// DECIMAL128 keeps 34 significant digits, so non-terminating quotients like 1/3 do not
		// throw. A zero divisor throws ArithmeticException.
		return BigDecimal.valueOf(dDividend).divide(BigDecimal.valueOf(dDivisor), MathContext.DECIMAL128).doubleValue();
	}
}
