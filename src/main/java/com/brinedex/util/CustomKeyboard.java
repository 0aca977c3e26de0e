package com.brinedex.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brinedex.util.KeyboardOption.KeyboardType;
import com.brinedex.util.PlatformInterfaceDelegateResult.EKeyboardDialogDelegate;
import com.brinedex.util.PlatformInterfaceDelegateResult.EPlatformInterfaceDataType;

import java.util.LinkedList;

/**
 * Soft keyboard driven through an EditText added to the activity. The context must be an Activity,
 * and init must run before show or isActive.
 */
public class CustomKeyboard{

	public static interface ActionCallback{
		public void onAction(PlatformInterfaceDelegateResult.EKeyboardDialogDelegate what, PlatformInterfaceDelegateResult result);
	}
	private Context mContext;
	private Handler mHandler;
	private InputMethodManager imm;
	private KeyboardHolder mHolder;

	private LinkedList<ActionCallback> mCallbacks;
	/**
	 * Static, so it is shared by every instance. setOption overwrites it with any positive limit
	 * and leaves it unchanged when the limit is zero or less.
	 */
	private static int MaxCharacters = 32;
	private boolean mShouldActive = false;

	public CustomKeyboard(Context context, Handler handler) {
		mContext = context ;
		mHandler = handler;
		imm = null ;
		mHolder = null;

		mCallbacks = new LinkedList<ActionCallback>();
	}

	public void addCallback(ActionCallback callback){
		// push inserts at the head, so callbacks run newest first.
		mCallbacks.push(callback);
	}

	void clearCallback(){
		mCallbacks.clear();
	}

	protected void dispatchAction(PlatformInterfaceDelegateResult.EKeyboardDialogDelegate what, PlatformInterfaceDelegateResult data){
		for (ActionCallback callback : mCallbacks) {
			callback.onAction(what, data);
		}
	}

	public EditText getInput(){
		return mHolder;
	}

	public void hide()
	{
		// Before init or with no holder shown, this does nothing and dispatches no dismiss events.
		if(imm == null || mHolder == null)
			return;
		mShouldActive = false;
		dispatchAction(EKeyboardDialogDelegate.KDD_KeyboardDismissBegin, new PlatformInterfaceDelegateResult(true));

		imm.hideSoftInputFromWindow(mHolder.getWindowToken(), 0);
		ViewGroup parent = (ViewGroup)mHolder.getParent();
		if(parent!=null)
		{
			parent.removeView(mHolder);
			// The holder is cleared only after it has been detached, so the next show builds a
			// fresh one.
			mHolder = null;
		}
		dispatchAction(EKeyboardDialogDelegate.KDD_KeyboardDismissComplete, new PlatformInterfaceDelegateResult(true));
	}

	public void init()
	{
		imm = (InputMethodManager)mContext.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
	}

	public boolean isActive()
	{
		// Throws if init has not run, since imm is still null.
		return (imm.isActive() || imm.isActive(((Activity)mContext).getWindow().getDecorView()) ) ;
	}


	public void onKeyDown(int keyCode, KeyEvent Event){
		switch(keyCode){
		default:
			break;
		}
	}
	public void onKeyUp(int keyCode, KeyEvent Event){
	}

	void removeCallback(ActionCallback callback){
		mCallbacks.remove(callback);
	}

	public boolean shouldActive()
	{
		return mShouldActive;
	}

	public void show(final KeyboardOption option)
	{


		if(mHolder == null){
			mHolder = new KeyboardHolder(mContext);
		}

		if(imm == null)
		{
			// Without init the holder exists but is never attached and no events fire.
			return;
		}
		// A holder still shown by an earlier show is detached first, so it is set up and attached afresh.
		if(mHolder.getParent() != null)
		{
			mHolder.removeTextChangedListener(mTxtWatcher);
			((ViewGroup)mHolder.getParent()).removeView(mHolder);
		}
		mShouldActive = true;
		dispatchAction(EKeyboardDialogDelegate.KDD_KeyboardSpawnBegin, new PlatformInterfaceDelegateResult(true));
		ViewGroup.LayoutParams params = null;
		if(option.isShowPlatformTextField ())
		{
			mHolder.setAlpha (1.0f);
			mHolder.setAsPlatformTextField(true);
			mHolder.setCursorVisible(true);
			mHolder.setTextIsSelectable(true);
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		}else {
			mHolder.setAlpha (0.0f);
			mHolder.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN); //keep the IME from switching to fullscreen mode
			mHolder.setCursorVisible(false);
			mHolder.setTextIsSelectable(false);
			mHolder.setAsPlatformTextField(false);
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Filters and input type are set before the view is attached to the activity. The input
		// type sets the text again, so the watcher joins after it, and emptying the field then
		// fills it without a text event.
		mHolder.setOption(option);
		mHolder.addTextChangedListener(mTxtWatcher);
		mHolder.setText("");
		((Activity)mContext).addContentView(mHolder, params);

		//request focus to make imm capture input
		if(mHolder.hasFocus())
		{
			// Clearing first forces a real focus change even if the holder already had focus.
			mHolder.clearFocus();
		}
		mHolder.requestFocus();

		imm.showSoftInput(mHolder,
				InputMethodManager.SHOW_IMPLICIT,
				new ResultReceiver(mHandler)
				{
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						// If the IME reports itself hidden, it is shown again with SHOW_FORCED.
						// SpawnComplete fires either way, on mHandler's thread.
						if (resultCode == InputMethodManager.RESULT_HIDDEN
				                || resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN) {
							Logger.LogOut("input method is in hidden state, force show it.");
							imm.showSoftInput(mHolder,InputMethodManager.SHOW_FORCED);
				        }else {
				        	Logger.LogOut("Spawn keyboard successfully.");
						}
						dispatchAction(EKeyboardDialogDelegate.KDD_KeyboardSpawnComplete, new PlatformInterfaceDelegateResult(true));
					}
				});

	}

	private TextWatcher mTxtWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable editable) {
		}

		@Override
		public void beforeTextChanged (CharSequence s, int start, int count, int after)
		{

			// Characters removed with nothing inserted counts as a delete.
			if(count>0 && after == 0 )
			{
				dispatchAction(EKeyboardDialogDelegate.KDD_TextDelete, new PlatformInterfaceDelegateResult(true));
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// Pure deletion. Emptying the hidden field refills it; the platform text field keeps
			// what was typed.
			if(count == 0 )
			{
				if(s.length()>0 || mHolder.isPlatformTextField())
					return;
				StringBuffer buffer = new StringBuffer(49);

				//Fill buffer with characters to max.
				for (int i=1; i<MaxCharacters;++i) {
					buffer.append('1');
				}

				//Append to text control.  Remove text change listener so we don't get feedback.
				mHolder.removeTextChangedListener(mTxtWatcher);

				//call setText will result in textWatcher again
				mHolder.setText(buffer.toString() );
				// Keeps the caret at the end, so edits always happen after the filler.
				mHolder.setSelection(mHolder.length());

				//Add the text change listener back and listen for text change events again.
				mHolder.addTextChangedListener(mTxtWatcher);
			}
			else
			{
				PlatformInterfaceDelegateResult data = new PlatformInterfaceDelegateResult(true);
				data.Data.Type = PlatformInterfaceDelegateResult.Enum2Int(EPlatformInterfaceDataType.PIDT_String);
				// Only the inserted span is sent. For example, typing "a" after the filler sends
				// "a".
				data.Data.StringValue  = s.subSequence(start, start+count).toString();
				dispatchAction(EKeyboardDialogDelegate.KDD_TextChange, data);
			}
		}
	};


	public static class KeyboardHolder extends EditText {


		private boolean mIsPlatformTextField = false;
		public KeyboardHolder(Context context) {
			super(context);
		}

		/**
		 * NumberPad and NumbersAndPunctuation both map to decimal numbers. PhonePad maps to the
		 * phone class, and every other type gets the text class.
		 */
		private int GetBoardType(KeyboardType type){
			int result;
			switch(type){
			case KT_URL:
			case KT_EmailAddress:
				result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				break;

			case KT_PhonePad:
				result = InputType.TYPE_CLASS_PHONE ;
				break;
			case KT_NumberPad:
			case KT_NumbersAndPunctuation:
				result = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL ;
				break;
			default:
				result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD ;
				break;
			}

			return result;
		}

		public boolean isPlatformTextField()
		{
			return mIsPlatformTextField;
		}

		// a platform text field shows what is typed, with no filler
		public void setAsPlatformTextField(boolean b)
		{
			mIsPlatformTextField = b;
		}

		public void setOption(KeyboardOption option){

			setHint(option.getPlaceholderText());
			InputFilter filters[] ;
			// The character filter sits at index 0 ahead of the length filter, so length is
			// checked after disallowed characters are dropped. A limit of zero or less installs no
			// length filter. The hidden field holds the filler (MaxCharacters-1 characters) ahead
			// of what is typed, so its length filter leaves room for both.
			if (option.getCharacterLimit()>0)
			{
				MaxCharacters = option.getCharacterLimit();
				filters = new InputFilter[2];
				filters[1] = new InputFilter.LengthFilter(mIsPlatformTextField ? MaxCharacters : 2 * MaxCharacters - 1);
			}else
				filters = new InputFilter[1];

			Logger.LogOut("InputFilter length = " + filters.length);
			Logger.LogOut("limit: " + option.getCharacterLimit());
				InputFilter filter = new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						if(source instanceof SpannableStringBuilder){
							SpannableStringBuilder builder = (SpannableStringBuilder)source;
							// Editing in place from the end means a deletion never shifts indices
							// still to be visited.
							for(int i = end-1; i >= start; i--){
								char c = source.charAt(i);
								if(!option.bIsCharPassedFilter(c))
									builder.delete(i, i+1);
							}
						}else {
							StringBuilder builder = new StringBuilder();
							for(int i = start; i < end; i ++){
								char c = source.charAt(i);
								if(option.bIsCharPassedFilter(c)){
									builder.append(c);
								}
							}
							return builder.toString();
						}
						return source;
					}
				};
			filters[0] = filter;

			int boardType = GetBoardType(option.getKeyboardType());

			setInputType(boardType);
			setRawInputType(boardType);
			setFilters(filters);

			Logger.LogOut("allowedCharacters: " + option.getAllowedCharactersOverride());
		}
	}


}
