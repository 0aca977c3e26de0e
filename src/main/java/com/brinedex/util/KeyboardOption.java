/*
 * Holds the settings for one soft keyboard request and turns the raw type, return key and
 * appearance ints into enums. Through bIsCharPassedFilter it decides which typed characters
 * CustomKeyboard's input filter keeps. CustomKeyboard.show and KeyboardHolder.setOption read it
 * for field visibility, hint, input type and length limit.
 */
package com.brinedex.util;

import java.util.EnumSet;

public class KeyboardOption {
	private KeyboardType keyboardType;
	private ReturnKey returyKey;
	private KeyboardAppearance keyboardAppearance;
	private String placeholderText;
	private String allowedCharactersOverride;
	private boolean useAllowedCharactersOverride;
	/**
	 * Zero or less means KeyboardHolder.setOption installs no length filter.
	 */
	private int characterLimit;
	private boolean passwordMode;
	private boolean autoCorrectMode;
	private boolean showPlatformTextField;
	public KeyboardOption(String placeholderText,
			String allowedCharacters, 
			boolean useAllowedCharacters,
			int CharacterLimit, 
			boolean bPasswordMode, 
			boolean bAutoCorrectMode,
			boolean bshowPlatformTextField,
			int type, 
			int retKey, 
			int appearance){
		
		this.placeholderText = placeholderText;
		this.allowedCharactersOverride = allowedCharacters;
		this.useAllowedCharactersOverride = useAllowedCharacters;
		this.characterLimit = CharacterLimit;
		this.passwordMode = bPasswordMode;
		this.autoCorrectMode = bAutoCorrectMode;
		this.showPlatformTextField = bshowPlatformTextField;
		// Unknown ints fall back to each enum's default constant instead of failing; for example,
		// a type of 42 becomes KT_Default.
		this.keyboardType = KeyboardType.fromInt(type);
		this.returyKey = ReturnKey.fromInt(retKey);
		this.keyboardAppearance = KeyboardAppearance.fromInt(appearance);
	
	}
	
	/**
	 * Without useAllowedCharactersOverride every character passes. With it, the character must
	 * appear in allowedCharactersOverride, which must not be null.
	 */
	public boolean bIsCharPassedFilter(char c) {
		return !this.useAllowedCharactersOverride || this.allowedCharactersOverride.indexOf((int)c) != -1;
	}
	
	public String getAllowedCharactersOverride() {
		return allowedCharactersOverride;
	}
	
	public int getCharacterLimit() {
		return characterLimit;
	}
	
	public KeyboardAppearance getKeyboardAppearance() {
		return keyboardAppearance;
	}
	public KeyboardType getKeyboardType() {
		return keyboardType;
	}
	public String getPlaceholderText() {
		return placeholderText;
	}
	public ReturnKey getReturyKey() {
		return returyKey;
	}
	public boolean isAutoCorrectMode() {
		return autoCorrectMode;
	}
	public boolean isPasswordMode() {
		return passwordMode;
	}
	public boolean isShowPlatformTextField() {
		return showPlatformTextField;
	}
	public boolean isUseAllowedCharactersOverride() {
		return useAllowedCharactersOverride;
	}

	
	public enum KeyboardAppearance{
		KA_Default(0),
		KA_Dark(1),
		KA_Light(2),
		KA_MAX(3);
		
		
		private int value;
		
		KeyboardAppearance(int value){
			this.value = value;
		}
		
		/**
		 * Linear search over every constant's stored value. KA_MAX, value 3, is itself a match,
		 * and anything outside 0 to 3 returns KA_Default.
		 */
		public static KeyboardAppearance fromInt(int appearance) {
			for(KeyboardAppearance a : EnumSet.allOf(KeyboardAppearance.class)){
				if(a.value == appearance)
					return a;
			}
			return KA_Default;
		}
		
		public int getValue(){
			return this.value;
		}
		
	}
	
	public enum ReturnKey{
		RK_Default(0),
		RK_Go(1),
		RK_Google(2),
		RK_Join(3),
		RK_Next(4),
		RK_Route(5),
		RK_Search(6),
	    RK_Send(7),
	    RK_Yahoo(8),
		RK_Done(9),
		RK_EmergencyCall(10),
		RK_MAX(11);
	    private int value = 0;
	    ReturnKey(int userVal){
	    	this.value = userVal;
	    }

		/**
		 * Values 0 to 11 map to their constant, RK_MAX included, and anything else gives
		 * RK_Default.
		 */
		public static ReturnKey fromInt(int value){
			for(ReturnKey key : EnumSet.allOf(ReturnKey.class)){
				if(key.value == value)
					return key;
			}
			return RK_Default;
		}
		public int getValue(){
			return value;
		}
	}	
	
	/**
	 * Only some types change KeyboardHolder.GetBoardType's result. KT_PhonePad gives a phone
	 * keyboard, and KT_NumberPad and KT_NumbersAndPunctuation give a decimal number keyboard.
	 * Every other type, KT_DecimalPad included, gives the visible-password text keyboard.
	 */
	public enum KeyboardType{
	    KT_Default (0),  
	    KT_AsciiCapable (1),
	    KT_NumbersAndPunctuation (2),
	    KT_URL (3),
	    KT_NumberPad(4),
	    KT_PhonePad (5),
	    KT_NamePhonePad (6),
	    KT_EmailAddress (7),
	    KT_DecimalPad (8),
	    KT_Twitter (9),
	    KT_WebSearch (10),
	    KT_MAX	(11);
		private int value;
		KeyboardType(int type){
			this.value = type;
		}
		/**
		 * Same lookup as the other enums: 4 gives KT_NumberPad, while 12 or -1 gives KT_Default.
		 */
		public static KeyboardType fromInt(int type){
			for(KeyboardType ty : EnumSet.allOf(KeyboardType.class)){
				if(ty.value == type)
					return ty;
			}
			return KT_Default;
		}		
		public int getValue(){
			return value;
		}
	}
	

}
