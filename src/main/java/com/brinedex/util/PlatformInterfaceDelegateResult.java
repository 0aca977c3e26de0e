/*
 * Builds the result a game delegate callback returns: a success flag plus a PlatformInterfaceData
 * payload whose Type holds the int code of an EPlatformInterfaceDataType. Each nested enum carries
 * an explicit int code read through an instance valueOf(). Enum2Int fetches that code by
 * reflection for any of these enums, so codes can be passed around as plain ints.
 */
package com.brinedex.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PlatformInterfaceDelegateResult 
{
	public static enum PlatformInterfaceType
	{
		E_CloudStorageBase(0),				 
		E_FacebookIntegration(1), 
		E_InGameAdManager(2), 
		E_MicroTransactionBase(3), 
		E_AnalyticEventsBase(4), 
		E_TwitterIntegrationBase(5), 
		E_AppNotificationsBase(6),
		E_InAppMessageBase(7),
		E_GoogleIntegration(8),
		E_SwrveContentProviderIntegration(9),
		E_KeyboardDialogBase(10),
		E_WBPlayHydraIntegration(11),
		E_WBPlayAMSIntegration(12);
		
		private final int value;
	    PlatformInterfaceType(int value) 
	    {
	    	this.value = value;
	    }
	    public int valueOf() 
	    {
	    	return value;
	    }
	}

	// data types
	public static enum EPlatformInterfaceDataType
	{
		PIDT_None(0),
		PIDT_Int(1),
		PIDT_Float(2),
		PIDT_String(3),
		PIDT_Object(4),
		PIDT_Custom(5);
		
		private final int value;
	    EPlatformInterfaceDataType(int value) 
	    {
	    	this.value = value;
	    }
	    public int valueOf() 
	    {
	    	return value;
	    }
	}
	
	// structure that all game interface callbacks should use
	public static class PlatformInterfaceData
	{
		public int Type;											// EPlatformInterfaceDataType enum (int&index)
		public String DataName;
		/**
		 * The int slots default to -1, and the typed constructor writes only IntValue, so
		 * IntValue2 and IntValue3 stay -1 unless they are set directly.
		 */
		public int IntValue = -1;
		public int IntValue2 = -1;
		public int IntValue3 = -1;
		public float FloatValue = 0.0f;
		public String StringValue = "";
		public String StringValue2 = "";
		
		public PlatformInterfaceData() { }
		
		public PlatformInterfaceData(EPlatformInterfaceDataType iType, Object oData)
		{
			Type = iType.valueOf();
			
			// Only Int, Float and String payloads are copied; Object and Custom keep just the Type
			// code. A wrong runtime type throws ClassCastException, and a null oData for Int or
			// Float throws NullPointerException on unboxing.
			switch (iType)
			{
				case PIDT_Int:
					IntValue = (Integer)oData;
				break;
				case PIDT_Float:
					FloatValue = (Float)oData;
				break;
				case PIDT_String:
					StringValue = (String)oData;
				break;
				case PIDT_Object:
				break;
				case PIDT_Custom:
				break;
				default:
				break;
			}
		}
	}
	
	public static enum EKeyboardDialogDelegate
	{
		KDD_KeyboardSpawnBegin(0),
		KDD_KeyboardSpawnComplete(1),
		KDD_KeyboardDismissBegin(2),
		KDD_KeyboardDismissComplete(3),
		KDD_KeyboardReturnPressed(4),
		KDD_TextChange(5),
		KDD_TextDelete(6),
		KDD_TextClusterDelete(7);
		
		private final int value;
		
	    EKeyboardDialogDelegate(int value) 
	    {
	    	this.value = value;
	    }
	    public int valueOf() 
	    {
	    	return value;
	    }
	}
	
	// a return for the game delegate method
	public boolean Successful;
	public PlatformInterfaceData Data;
	public static enum EMicroTransactionDelegate
	{
		MTD_PurchaseQueryComplete(0),
		MTD_PurchaseComplete(1),
		MTD_RestorePreviousPurchasesComplete(2),
		MTD_HeartbeatStarted(3),
		MTD_HeartbeatComplete(4);
		
		private final int value;
		
	    EMicroTransactionDelegate(int value) 
	    {
	    	this.value = value;
	    }
	    public int valueOf() 
	    {
	    	return value;
	    }
	}

	public PlatformInterfaceDelegateResult(boolean bSuccessful)
	{
		Successful = bSuccessful;
		// A fresh payload has Type 0, which is the code of PIDT_None, along with empty strings.
		Data = new PlatformInterfaceData();
	}
	
	public PlatformInterfaceDelegateResult(boolean bSuccessful, PlatformInterfaceData iData)
	{
		Successful = bSuccessful;
		Data = iData;
	}
	
	// reads the int value of one of the enums above through its valueOf() method
	public static <E> int Enum2Int(E element)
	{
		// A reflection failure is printed and leaves 0, which is also the code of the first
		// constant of each enum here, so a failure cannot be told apart from that value; a null
		// element throws NullPointerException at getClass.
		int iReturn = 0;
		
		Class<?> enumCls = element.getClass();
	    Method method;
		try 
		{
			// getDeclaredMethod looks only at the element's own class, so the no-argument valueOf
			// must be declared there, as each enum here does; the static valueOf(String) that
			// every enum has is not matched because it takes a parameter.
			method = enumCls.getDeclaredMethod("valueOf");
			iReturn = (Integer) method.invoke(element);
		} catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
		} catch (IllegalAccessException e) 
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
		} catch (InvocationTargetException e) 
		{
			e.printStackTrace();
		}
	   
	    return iReturn;
	}
}
