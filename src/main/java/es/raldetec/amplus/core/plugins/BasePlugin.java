/*
 * Base for PhoneGap plugins that do their work off the UI thread but need the UI: each show,
 * update, dismiss and exit method wraps its work in a Runnable and posts it with runOnUiThread, so
 * it returns before the UI change happens. Posted runnables run in order, so a progress update
 * queued after a show finds the dialog. A confirm dialog stores its answer in mConfirm, which
 * getConfirmResult polls from the worker thread. Helpers also convert HTMLScreen and
 * HTMLActionBinding objects to and from JSON through a Serializer.
 */
package es.raldetec.amplus.core.plugins;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.phonegap.api.PhonegapActivity;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import es.raldetec.amplus.core.globals.LanguageManager;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.html.HTMLActionBinding;
import es.raldetec.amplus.data.html.HTMLScreen;
import es.raldetec.amplus.utils.Util;

import org.json.JSONArray;

public class BasePlugin extends Plugin {
	
	/**
	 * The single progress dialog that the update, reset and dismiss methods act on; it is set and
	 * cleared only inside UI-thread runnables, and each of those methods does nothing while it is
	 * null.
	 */
	ProgressDialog		mProgressDlg;
	/**
	 * -1 means no answer yet, 1 means OK, 0 means Cancel or back; volatile because the UI thread
	 * writes it while a worker thread polls it.
	 */
	volatile int		mConfirm = -1;
	
	/**
	 * Fade duration in milliseconds for webViewIn and webViewOut.
	 */
	final int					AnimationTime = 250;

    /**
     * Executes the request and returns PluginResult.
     *
     * @param action 		The action to execute.
     * @param args 			JSONArry of arguments for the plugin.
     * @param callbackId	The callback id used when calling back into JavaScript.
     * @return 				A PluginResult object with a status and message.
     */
    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId) {
        // Default for actions a subclass does not handle.
        return new PluginResult(PluginResult.Status.INVALID_ACTION);
    }

    /**
     * Resources of the host PhoneGap activity.
     */
    protected Resources getResources() {    	
    	return this.ctx.getResources();
    }
    
    /**
     * Blocks the calling thread, checking once a second, until a confirm button sets mConfirm. It
     * then resets mConfirm to -1 so the next dialog starts with no answer. Never call it on the UI
     * thread, because the button handlers run there and could not fire. Cancelling the dialog with
     * back answers 0, as Cancel does.
     */
    protected int getConfirmResult() {
    	
    	while (mConfirm == -1) {
    		try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	};
    	
    	int nRet = mConfirm;
    	mConfirm = -1;
    	return nRet;
    }
    
    /**
     * Parses the JSON into the serializer's property list and fills a new screen from it;
     * getActionBindingFromJson follows the same steps for an action binding.
     */
    protected HTMLScreen getScreenFromJson(String parameters) {
    	
    	HTMLScreen screen = new HTMLScreen();
    	Serializer ser = new Serializer();
        ser.fromJSON(parameters);
        screen.deserialize(ser.getPropertyList());
        
        return screen;
    }
    
    /**
     * Runs on the caller's thread; the action writes itself into the serializer, which then
     * renders JSON.
     */
    protected String getJsonFromActionBinding(HTMLActionBinding action) {
    	
    	Serializer ser = new Serializer();
        action.serialize(ser, true);
        String ret = ser.toJSON();
        
        return ret;
    }
    
    protected HTMLActionBinding getActionBindingFromJson(String parameters) {
    	    	
    	HTMLActionBinding action = new HTMLActionBinding();
        Serializer ser = new Serializer();
        ser.fromJSON(parameters);
        action.deserialize(ser.getPropertyList());
        
        return action;
    }
    
    protected String getJsonFromScreen(HTMLScreen screen) {
    	
    	Serializer ser = new Serializer();
		screen.serialize(ser, true);
		String ret = ser.toJSON();
        
        return ret;
    }
    
    /**
     * synchronized only orders the posting of runnables; the message itself is shown later on the
     * UI thread.
     */
    protected synchronized void showShortMessage(final String message) {
		
		final PhonegapActivity ctx = this.ctx;
		
		 Runnable runnable = new Runnable() {
			 public void run() {
				 
				 Util.showShortMessage(ctx, message);
			 }
		};
			
		this.ctx.runOnUiThread(runnable);
	}

	protected synchronized void showLongMessage(final String message) {
		
		final PhonegapActivity ctx = this.ctx;
		
		 Runnable runnable = new Runnable() {
			 public void run() {
				 
				 Util.showLongMessage(ctx, message);
			 }
		};
			
		this.ctx.runOnUiThread(runnable);
	}
	
	/**
	 * Returns as soon as the dialog is posted; the caller gets the answer by calling
	 * getConfirmResult afterwards.
	 */
	protected synchronized void showConfirmDialog(final String title, final String message) {
		
		final PhonegapActivity ctx = this.ctx;
		
		Runnable runnable = new Runnable() {
			 public void run() {
				 				 
				 AlertDialog.Builder dlg = new AlertDialog.Builder(ctx);
				 dlg.setMessage(message);
				 dlg.setTitle(title);
				 dlg.setCancelable(true);
				 dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					                public void onCancel(DialogInterface dialog) {
					                    mConfirm = 0;
					                }
					           });
				 dlg.setPositiveButton(LanguageManager.getText("OK"),
				            new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                    dialog.dismiss(); 
				                    mConfirm = 1;
				                }
				           });
				 dlg.setNegativeButton(LanguageManager.getText("Cancel"),
				            new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                    dialog.dismiss(); 
				                    mConfirm = 0;
				                }
				           });	 
				 
				 dlg.create();
				 dlg.show();
			 }
		};
			
		this.ctx.runOnUiThread(runnable);
	}
	
	protected synchronized void showAlertDialog(final String title, final String message) {
		
		final PhonegapActivity ctx = this.ctx;
		
		Runnable runnable = new Runnable() {
			 public void run() {
					
				 // Linkify.ALL marks web addresses, email addresses, phone numbers and map
				 // addresses in the message as links.
				 SpannableString s = new SpannableString(message);
				 Linkify.addLinks(s, Linkify.ALL);
				 AlertDialog dlg = new AlertDialog.Builder(ctx).setMessage(s).setTitle(title).setCancelable(true).setPositiveButton(
						 ctx.getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				                
				            	dialog.dismiss(); 
				           }
					})
					.create();
				 
				 // The message view is looked up after show because the dialog's views exist only
				 // once it is shown; LinkMovementMethod then makes the links respond to taps.
				 dlg.show();
				 
				 ((TextView)dlg.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
			 }
		};
			
		this.ctx.runOnUiThread(runnable);
	}
	
	protected synchronized void showProgressDialog(final String title, final String message) {
		
		final PhonegapActivity ctx = this.ctx;
		
		Runnable runnable = new Runnable() {
			 public void run() {
				 
				 mProgressDlg = new ProgressDialog(ctx);
				 // Not cancelable, so it stays up until dismissProgressDialog runs.
				 mProgressDlg.setCancelable(false);
				 mProgressDlg.setTitle(title);
				 mProgressDlg.setMessage(message);
				 mProgressDlg.show();
			 }
		};
			
		this.ctx.runOnUiThread(runnable);
	}
	
	/**
	 * Clears the reference after dismissing, so later updates do nothing until a new progress
	 * dialog is shown.
	 */
	protected synchronized void dismissProgressDialog() {
		
		Runnable runnable = new Runnable() {
			 public void run() {
				 
				 if (mProgressDlg != null) {
					 mProgressDlg.dismiss();
					 mProgressDlg = null;
				 }
			 }
		};
			
		this.ctx.runOnUiThread(runnable);
	}
	
	/**
	 * Horizontal bar starting with both primary and secondary progress at 0; the cancel listener
	 * is attached only when one is given.
	 */
	protected synchronized void showProgressBarDialog(final String title, final String message, final DialogInterface.OnCancelListener cancelListener) {
		
		final PhonegapActivity ctx = this.ctx;
		
		Runnable runnable = new Runnable() {
			 public void run() {
				 
				 mProgressDlg = new ProgressDialog(ctx);
				 mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				 mProgressDlg.setCancelable(false);
				 mProgressDlg.setProgress(0);
				 mProgressDlg.setSecondaryProgress(0);
				 mProgressDlg.setTitle(title);
				 mProgressDlg.setMessage(message);
				 if (cancelListener != null)
					 mProgressDlg.setOnCancelListener(cancelListener);
				 
				 mProgressDlg.show();
			 }
		};
			
		this.ctx.runOnUiThread(runnable);
	}
	
	/**
	 * Adds to the current value instead of setting it: three calls with 10 after a reset move the
	 * bar from 0 to 30.
	 */
	protected synchronized void updateProgressBarValue(final int value) {
		
		Runnable runnable = new Runnable() {
			 public void run() {
				 
				 if (mProgressDlg != null) {
					 mProgressDlg.incrementProgressBy(value);
				 }
			 }
		};
			
		this.ctx.runOnUiThread(runnable);
	}
	
	/**
	 * Returns the primary bar to 0 so later increments count from there.
	 */
	protected synchronized void resetProgressBarValue() {
		
		Runnable runnable = new Runnable() {
			 public void run() {
				 
				 if (mProgressDlg != null) {
					 mProgressDlg.setProgress(0);
				 }
			 }
		};
			
		this.ctx.runOnUiThread(runnable);
	}
	
	/**
	 * Secondary counterpart of updateProgressBarValue; it also adds to the current value.
	 */
	protected synchronized void updateProgressBarSecondaryValue(final int value) {
		
		Runnable runnable = new Runnable() {
			 public void run() {
				 
				 if (mProgressDlg != null) {
					 mProgressDlg.incrementSecondaryProgressBy(value);
				 }
			 }
		};
			
		this.ctx.runOnUiThread(runnable);
	}
	
	protected synchronized void resetProgressBarSecondaryValue() {
		
		Runnable runnable = new Runnable() {
			 public void run() {
				 
				 if (mProgressDlg != null) {
					 mProgressDlg.setSecondaryProgress(0);
				 }
			 }
		};
			
		this.ctx.runOnUiThread(runnable);
	}
	
	/**
	 * Title and message of an open progress dialog can be changed in place; both do nothing once
	 * it is dismissed.
	 */
	protected synchronized void updateProgressBarTitle(final String title) {
		
		Runnable runnable = new Runnable() {
			 public void run() {
				 
				 if (mProgressDlg != null) {
					 mProgressDlg.setTitle(title);
				 }
			 }
		};
			
		this.ctx.runOnUiThread(runnable);
	}
	
	protected synchronized void updateProgressBarMessage(final String message) {
		
		Runnable runnable = new Runnable() {
			 public void run() {
				 
				 if (mProgressDlg != null) {
					 mProgressDlg.setMessage(message);
				 }
			 }
		};
			
		this.ctx.runOnUiThread(runnable);
	}
	
	/**
	 * Finishes the host activity on the UI thread.
	 */
	protected synchronized void exit() {
		
		final PhonegapActivity ctx = this.ctx;
		
		Runnable runnable = new Runnable() {
			 public void run() {
				 ctx.finish();
			 }
		};
			
		this.ctx.runOnUiThread(runnable);
	}
	
	/**
	 * Fades the web view's parent from opaque to transparent over AnimationTime and sets it to
	 * GONE; a failure getting or casting the parent is printed and the view stays as it was.
	 */
	public synchronized void webViewOut() {
		
		try {
			final View parent = (View)webView.getParent();
			final Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(AnimationTime);
			
			Runnable runnable = new Runnable() {
				 public void run() {
					 
					 parent.startAnimation(animation);
					 parent.setVisibility(View.GONE);
				 }
			};
				
			this.ctx.runOnUiThread(runnable);
		}
		catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Reverse of webViewOut: makes the parent VISIBLE and fades it in from transparent.
	 */
	public synchronized void webViewIn() {
		
		try {
			
			final View parent = (View)webView.getParent();
			final Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(AnimationTime);
			
			Runnable runnable = new Runnable() {
				 public void run() {
					 
					 parent.startAnimation(animation);
					 parent.setVisibility(View.VISIBLE);
				 }
			};
				
			this.ctx.runOnUiThread(runnable);
		}
		catch (Exception e) {
			
			e.printStackTrace();
		}
	}
}
