/*
 * Holds a mutable integer value in a BigInteger and fills it from slices of a byte array, which
 * are read as unsigned big-endian numbers. The value starts at zero; callers then replace or add
 * to it, and read it back narrowed to int, short, byte or long. Methods such as add and subtract
 * change the held value, whereas sum, max and shiftRight return a new result and leave it as it
 * is.
 */
package com.android.AtomOptimize_android;

import android.util.Log;

import java.math.BigInteger;

public class Uint64_t
{
	final int MAX_BITS_REQ = 65;
	BigInteger m_Bi;
	public Uint64_t()
	{
		// The 65 zero bytes with signum 0 give the value zero, and the AND with zero keeps it at
		// zero.
		byte b[] = new byte[MAX_BITS_REQ];
		for(int m=0;m< MAX_BITS_REQ;m++)
			b[m] = 0;
		m_Bi = new BigInteger(0, b);
		m_Bi = m_Bi.and(BigInteger.ZERO);
		if(MyDebug.debug)
			System.out.println("this.intvalue:" + m_Bi.intValue());
		if(MyDebug.debug)
			System.out.println("this.longValue:" + m_Bi.longValue());
		if(MyDebug.debug)
			System.out.println("this.bitCount:" + m_Bi.bitCount());
		if(MyDebug.debug)
			System.out.println("this.byteValue:" + m_Bi.byteValue());
	}
	/**
	 * Replaces the value with bytes b[st] up to b[end-1]; for example the bytes 0x01, 0x00 give
	 * 256, an empty slice gives zero, and end below st throws NegativeArraySizeException.
	 */
	public void AssignToBigInt(byte b[], int st, int end)
	{
		if(MyDebug.debug)Log.i("MyUtils->Uint64_t:", "---->AssignToBigInt()");
		byte blocal[] = new byte[end-st];
		for(int i = st; i < end; i++)
		{
			blocal[i-st] = b[i];
			if(MyDebug.debug)
				System.out.println("b[" + i + "]->" + b[i]);
		}
		m_Bi = m_Bi.and(BigInteger.ZERO);
		
		BigInteger bi = new BigInteger(1, blocal);
	
		if(MyDebug.debug)
			System.out.println("bi->" + bi);
		if(MyDebug.debug)
			System.out.println("bi.intvalue:" + bi.intValue());
		if(MyDebug.debug)
			System.out.println("bi.longValue:" + bi.longValue());
		
		m_Bi = m_Bi.add(bi);
		if(MyDebug.debug)
			System.out.println("this->" + m_Bi);
	}
	/**
	 * Works like AssignToBigInt, but adds the slice to the current value instead of replacing it.
	 */
	public void Addtobigint(byte b[], int st, int end)
	{
		byte blocal[] = new byte[end-st];
		for(int i = st; i < end; i++)
		{
			blocal[i-st] = b[i];
		}		
		BigInteger bi = new BigInteger(1, blocal);//1 means Positive +ve
		m_Bi = m_Bi.add(bi);
	}
	public int intValue()
	{
		return m_Bi.intValue();
	}
	public byte byteValue()
	{
		return m_Bi.byteValue();
	}
	public BigInteger abs() 
	{
		return m_Bi.abs();
	}
	public short shortValue()
	{
		return m_Bi.shortValue();
	}
	public long longValue()
	{
		return m_Bi.longValue();
	}
	/**
	 * sum returns the total without storing it, whereas add stores it.
	 */
	public BigInteger sum(BigInteger arg_bi)
	{
		 return m_Bi.add(arg_bi);
	}
	public BigInteger add(BigInteger arg_bi)
	{
	    return m_Bi = m_Bi.add(arg_bi);
	}
	public BigInteger subtract(BigInteger arg_bi)
	{
	     // Nothing here keeps the value non-negative, so subtracting more than it holds leaves a
	     // negative number.
	     return m_Bi = m_Bi.subtract(arg_bi);
	}
	public int compareTo(BigInteger arg_bi)
	{
		return m_Bi.compareTo(arg_bi);
	}
	public BigInteger max(BigInteger arg_bi)
	{
	    return m_Bi.max(arg_bi);
	}
	public BigInteger shiftRight(int i)
	{
		return m_Bi.shiftRight(i);
	}
	/**
	 * Sets this value equal to that of arg_v by clearing it to zero and then adding the other's
	 * value.
	 */
	public void Assign(Uint64_t arg_v)
	{
		 m_Bi = m_Bi.and(BigInteger.ZERO);
		 m_Bi = m_Bi.add(arg_v.m_Bi);
	}
	public void assignBigInteger(BigInteger b)
	{
		m_Bi = b;
	}
}
