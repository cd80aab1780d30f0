/*
 * Binds to an inflated chat input layout and turns its widgets into callbacks on listener maps:
 * text entry, the send and popup buttons, a push-to-talk recorder and a paged grid of chat
 * actions. The constructor stores the file handler, builds the action pages and finds and wires
 * the widgets through initViews, and only then registers the listeners. The TextWatcher callbacks
 * run in the order before, on, after and share beforeAfterIndex, together with keyDel from onKey,
 * to report insertions, deletions and a typed "@". Opening and closing the lower panel go through
 * a StretchAnimation whose end callback hides the action grid and the talk button and forwards to
 * an optional outer listener. A press on the talk button starts an AudioRecordTask, and a release
 * or cancel ends it through a one-second timer.
 */
package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.controller.AsyncTaskController;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.safetalk.media.AudioRecordTask;
import com.caltevan.utils.GetResourceUtil;
import com.caltevan.utils.MLog;
import com.caltevan.utils.StringUtil;
import com.caltevan.utils.ToastUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.ui.adapters.ChatActionGridAdapter;
import com.tordabex.sandbox.ui.adapters.ChatActionVpAdapter;
import com.tordabex.sandbox.utils.StretchAnimation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance is the listener for every wired widget, so each callback that needs it dispatches
 * on the view id.
 */
public class InputBar implements View.OnClickListener, View.OnTouchListener, TextWatcher, View.OnFocusChangeListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener,
		StretchAnimation.AnimationListener, View.OnKeyListener {
	public static final String TAG = InputBar.class.getSimpleName();

	// View contants
	public static final int COLUM_COUNT = 3;
	/**
	 * Page dots appear only when there are more pages than this, so a single page shows no dot
	 * row.
	 */
	public static final int NO_POINT_SIZE = 1;
	/**
	 * Number of actions per grid page. Three default actions give 3 / 8 = 0.375, rounded up to one
	 * page; nine actions would give two pages.
	 */
	public static final int PAGE_COUNT = 8;
	/**
	 * Filled by addActionModels, which subclasses may override to change the action set.
	 */
	protected List<ChatActionModel> actionModels = new ArrayList<ChatActionModel>();
	/**
	 * Used both as the stretch animation length and as the delay before a panel is shown after the
	 * keyboard is hidden.
	 */
	private static final long SHOWVOICEINPUT_TIME = 350;
	private ChatActionVpAdapter chatActionVpAdapter;
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Index of the selected pager page; setPoints draws this page's dot as selected.
	 */
	private int actionCurrentIndex = 0;
	private boolean needVoipAction = false;
	/**
	 * Non-null from press until the timer or cancel path clears it. It is written on the timer
	 * thread under the lock on this and read on the UI thread, so it is volatile.
	 */
	private volatile AudioRecordTask mAudioRecordTask = null;
	// callback listeners
	private Map<String, TextInputListener> inputBarActionListeners = new HashMap<String, TextInputListener>();
	/**
	 * Each map is keyed by getListenerId(), so registering a second listener with the same id
	 * replaces the first, and removal by id drops whatever sits under that id.
	 */
	private Map<String, ImageInputListener> imageInputListeners = new HashMap<String, ImageInputListener>();
	private Map<String, VideoInputListener> videoInputListeners = new HashMap<String, VideoInputListener>();
	private Map<String, AudioInputListener> audioInputListeners = new HashMap<String, AudioInputListener>();
	private Map<String, TaskInputListener> taskInputListeners = new HashMap<String, TaskInputListener>();
	private Map<String, ApprovalListener> apprlvalListeners = new HashMap<String, ApprovalListener>();
	private Map<String, LocationListener> locationListeners = new HashMap<String, LocationListener>();
	private Map<String, EmailListener> emailListeners = new HashMap<String, EmailListener>();
	private Map<String, VoipListener> voipListeners = new HashMap<String, VoipListener>();

	/**
	 * Optional outer listener. It gets every animationEnd, and also animationEnd(true) when the
	 * text field gains focus.
	 */
	private StretchAnimation.AnimationListener animationListener;
	/**
	 * Created with the constructing thread's looper, so the delayed panel runnables run on that
	 * thread and the object must be built on a looper thread.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Passed to each AudioRecordTask. While it is null, a press on the talk button starts nothing.
	 */
	private Handler sendFileHandler = null;

	/**
	 * Read by the update methods that show or hide the voice and popup buttons.
	 */
	boolean voiceInputEnabled = true;
	boolean extraInputEnabled = true;

	// UI stuff
	private View rootView, inputBarView;
	/** the "after" count of the last beforeTextChanged call */
	private int beforeAfterIndex;
	private EditText et_input;
	private View btn_send, btn_voice_input, btn_popup;
	private LinearLayout ll_points;
	private ViewGroup rl_switch_menu, rl_actions, vg_push_to_talk_input, vg_menu_input, vg_text_input;
	private ViewPager grid_actions;
	private View rl_action_bottom;
	private ImageButton btn_switch_menu;

	private View btn_push_to_talk;
	private ImageView audio_recording;
	private ProgressBar pb_processing;
	private TextView tv_recording_status;
	private RelativeLayout rl_audio_recorder_container;

	private StretchAnimation action_stretchAnimation = null;
	/**
	 * isOpen is set as soon as a panel is requested, before its delayed runnable runs. keyDel is
	 * rewritten on every key event and is consumed by callDeleteAtPeople.
	 */
	private boolean isOpen = false, keyDel = false;
	/**
	 * Visibility given to the popup button when extra input is enabled and the text is empty.
	 */
	private int popUpButtonDefaultVisibility = View.VISIBLE;
	

	public int getPopUpButtonDefaultVisibility()
	{
		return popUpButtonDefaultVisibility;
	}

	/**
	 * Applies the value to the button at once, even while text is present. The next text change
	 * then recomputes the button.
	 */
	public void setPopUpButtonDefaultVisibility(int popUpButtonDefaultVisibility)
	{
		this.popUpButtonDefaultVisibility = popUpButtonDefaultVisibility;
		setBtnPopUpVisible(popUpButtonDefaultVisibility);
	}

	/**
	 * The send button's enabled state is recomputed only on the next text change or
	 * setExtraInputEnable call.
	 */
	public void setTextInputEnabled(boolean enabled)
	{
		if(et_input != null)
		{
			et_input.setEnabled(enabled);
		}
	}
	
	/**
	 * setText fires the TextWatcher callbacks, so text listeners hear about this change as well.
	 */
	public void setTextInput(String content)
	{
		if(et_input != null)
		{
			et_input.setText(content);
		}
	}
	
	public void appendText(String appendText)
	{
		if(et_input != null)
		{
			et_input.append(appendText);
		}
	}
	
	/**
	 * Takes a string resource id rather than literal text.
	 */
	public void setTextInput(int content)
	{
		if(et_input != null)
		{
			et_input.setText(content);
		}
	}
	
	public void setVoiceInputEnable(boolean value)
	{
		this.voiceInputEnabled = value;
		updateVoiceInputButton();
	}
	
	private void updateVoiceInputButton()
	{
		if(btn_voice_input != null)
		{
			if(voiceInputEnabled)
			{
				setBtnVoiceInputVisible(View.VISIBLE);
			}
			else
			{
				setBtnVoiceInputVisible(View.GONE);
			}
		}
	}
	
	/**
	 * Recomputes the send and popup buttons from the current text right away.
	 */
	public void setExtraInputEnable(boolean value)
	{
		this.extraInputEnabled = value;
		String currentInput = null;
		if(et_input != null)
		{
			currentInput = et_input.getText().toString();
		}
		updateExtraInputButton(currentInput);
	}
	
	/**
	 * With extra input on, text shows send and hides popup, and empty text hides send and restores
	 * the default popup visibility. With it off, send always shows and popup hides, and send is
	 * enabled only when StringUtil.notNull accepts the text and the field is enabled.
	 */
	private void updateExtraInputButton(String currentInput)
	{
		if(btn_popup != null)
		{
			if(extraInputEnabled)
			{
				if(StringUtil.notNull(currentInput))
				{
					setBtnSendVisible(View.VISIBLE);
					setBtnPopUpVisible(View.GONE);
				}
				else
				{
					setBtnSendVisible(View.GONE);
					setBtnPopUpVisible(popUpButtonDefaultVisibility);
				}
			}
			else
			{
				setBtnSendVisible(View.VISIBLE);
				setBtnPopUpVisible(View.GONE);
				if(StringUtil.notNull(currentInput) && et_input.isEnabled())
				{
					setSendBtnEnabled(true);
				}
				else
				{
					setSendBtnEnabled(false);
				}
			}
		}
	}

	public View getRootView()
	{
		return rootView;
	}

	public void setRootView(View rootView)
	{
		this.rootView = rootView;
	}
	
	/**
	 * Affects only the frame_inputbar view. Panels found directly under rootView keep their own
	 * visibility.
	 */
	public void setInputBarVisible(int visible)
	{
		if(inputBarView != null)
		{
			inputBarView.setVisibility(visible);
		}
	}

	/**
	 * initViews runs before any listener is registered, because it builds the pages and finds the
	 * widgets. It dereferences most widgets without null checks, so the layout must contain them.
	 */
	public InputBar(View rootView, Handler sendFileHandler, TextInputListener textInputListener, ImageInputListener imageInputListener, VideoInputListener videoInputListener, AudioInputListener audioInputListener, LocationListener locationListener, TaskInputListener taskInputListener, ApprovalListener approvalListener, EmailListener emailListener, VoipListener voipListener, boolean needVoipAction)
	{
		this.sendFileHandler = sendFileHandler;
		this.needVoipAction = needVoipAction;

		setRootView(rootView);
		initViews(rootView);

		addTextInputListener(textInputListener);
		addImageInputListener(imageInputListener);
		addVideoInputListener(videoInputListener);
		addAudioInputListener(audioInputListener);
		addLocationListener(locationListener);
		addTaskInputListener(taskInputListener);
		addApprovalListener(approvalListener);
		addEmailListener(emailListener);
		addVoipListener(voipListener);
	}

	/**
	 * The parameter order differs from the main constructor, with task and approval before
	 * location. The arguments are reordered when forwarded, and needVoipAction is false.
	 */
	public InputBar(View rootView, Handler sendFileHandler, TextInputListener textInputListener, ImageInputListener imageInputListener, VideoInputListener videoInputListener, AudioInputListener audioInputListener, TaskInputListener taskInputListener, ApprovalListener approvalListener, LocationListener locationListener, EmailListener emailListener, VoipListener voipListener)
	{
		this(rootView, sendFileHandler, textInputListener, imageInputListener, videoInputListener, audioInputListener, locationListener, taskInputListener, approvalListener, emailListener, voipListener, false);
	}

	/**
	 * A null listener is ignored. The same rule holds for every add and remove method below.
	 */
	public void addTextInputListener(TextInputListener inputBarActionListener)
	{
		if (inputBarActionListener != null)
		{
			this.inputBarActionListeners.put(inputBarActionListener.getListenerId(), inputBarActionListener);
		}
	}

	public void removeInputBarActionListener(TextInputListener inputBarActionListener)
	{
		if (inputBarActionListener != null)
		{
			this.inputBarActionListeners.remove(inputBarActionListener.getListenerId());
		}
	}

	public void addImageInputListener(ImageInputListener inputBarActionListener)
	{
		if (inputBarActionListener != null)
		{
			this.imageInputListeners.put(inputBarActionListener.getListenerId(), inputBarActionListener);
		}
	}

	public void removeImageInputListener(ImageInputListener inputBarActionListener)
	{
		if (inputBarActionListener != null)
		{
			this.imageInputListeners.remove(inputBarActionListener.getListenerId());
		}
	}

	public void addVideoInputListener(VideoInputListener videoInputListener)
	{
		if (videoInputListener != null)
		{
			this.videoInputListeners.put(videoInputListener.getListenerId(), videoInputListener);
		}
	}

	public void removeVideoInputListener(VideoInputListener videoInputListener)
	{
		if (videoInputListener != null)
		{
			this.videoInputListeners.remove(videoInputListener.getListenerId());
		}
	}

	public void addAudioInputListener(AudioInputListener audioInputListener)
	{
		if (audioInputListener != null)
		{
			this.audioInputListeners.put(audioInputListener.getListenerId(), audioInputListener);
		}
	}

	public void addTaskInputListener(TaskInputListener audioInputListener)
	{
		if (audioInputListener != null)
		{
			this.taskInputListeners.put(audioInputListener.getListenerId(), audioInputListener);
		}
	}

	public void addApprovalListener(ApprovalListener approvalListener)
	{
		if (approvalListener != null)
		{
			this.apprlvalListeners.put(approvalListener.getListenerId(), approvalListener);
		}
	}

	public void addEmailListener(EmailListener emailListener)
	{
		if (emailListener != null)
		{
			this.emailListeners.put(emailListener.getListenerId(), emailListener);
		}
	}

	public void addVoipListener(VoipListener voipListener)
	{
		if (voipListener != null)
		{
			this.voipListeners.put(voipListener.getListenerId(), voipListener);
		}
	}

	public void addLocationListener(LocationListener locationListener)
	{
		if (locationListener != null)
		{
			this.locationListeners.put(locationListener.getListenerId(), locationListener);
		}
	}

	public void removeAudioInputListener(AudioInputListener audioInputListener)
	{
		if (audioInputListener != null)
		{
			this.audioInputListeners.remove(audioInputListener.getListenerId());
		}
	}

	/**
	 * initChatActionModels must run first, because it creates chatActionVpAdapter and viewList,
	 * which are used at the end of this method.
	 */
	private void initViews(View rootView)
	{
		Context context = rootView.getContext();
		initChatActionModels(context);

		// Receives this as its AnimationListener, so animationEnd below runs whenever an open or
		// close finishes.
		action_stretchAnimation = new StretchAnimation(GetResourceUtil.getDimenPx(context, R.dimen.push_to_talk_layout_height), 0, SHOWVOICEINPUT_TIME);
		action_stretchAnimation.setOnAnimationListener(this);
		action_stretchAnimation.setInterpolator(new AccelerateInterpolator());

		// initial widgets
		inputBarView = rootView.findViewById(R.id.frame_inputbar);
		
		// The menu switch and the menu input are looked up inside the input bar frame and hidden
		// at start, which leaves text input as the initial mode.
		rl_switch_menu = (ViewGroup) inputBarView.findViewById(R.id.rl_switch_menu);
		this.btn_switch_menu = (ImageButton) rl_switch_menu.findViewById(R.id.btn_switch_menu);
		setGuestMenuSwitchVisibility(View.GONE);

		vg_menu_input = (ViewGroup) inputBarView.findViewById(R.id.vg_menu_input);
		setGuestMenuInputVisibility(View.GONE);

		vg_text_input = (ViewGroup) inputBarView.findViewById(R.id.vg_text_input);
		
		rl_action_bottom = rootView.findViewById(R.id.rl_action_bottom);
		ll_points = (LinearLayout) rootView.findViewById(R.id.ll_points);
		rl_actions = (ViewGroup) rootView.findViewById(R.id.rl_actions);
		grid_actions = (ViewPager) rootView.findViewById(R.id.vp_action);
		btn_voice_input = rootView.findViewById(R.id.btn_voice_input);
		btn_send = rootView.findViewById(R.id.btn_chat_send);
		btn_popup = rootView.findViewById(R.id.btn_chat_popup);
		et_input = (EditText) rootView.findViewById(R.id.et_chat_input);
		vg_push_to_talk_input = (ViewGroup) rootView.findViewById(R.id.vg_push_to_talk_input);
		btn_push_to_talk = vg_push_to_talk_input.findViewById(R.id.btn_push_to_talk);

		rl_audio_recorder_container = (RelativeLayout) rootView.findViewById(R.id.rl_audio_recorder_container);
		// The recorder panel is optional. Its children are looked up only when it exists, and
		// later code checks the container before touching them.
		if (rl_audio_recorder_container != null)
		{
			audio_recording = (ImageView) rl_audio_recorder_container.findViewById(R.id.iv_audio_recording);
			pb_processing = (ProgressBar) rl_audio_recorder_container.findViewById(R.id.pb_processing);
			tv_recording_status = (TextView) rl_audio_recorder_container.findViewById(R.id.tv_recording_status);
			setRlAudioRecorderContainerVisible(View.GONE);
		}

		btn_switch_menu.setOnClickListener(this);
		btn_voice_input.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_popup.setOnClickListener(this);
		btn_push_to_talk.setOnTouchListener(this);
		et_input.addTextChangedListener(this);
		et_input.setOnFocusChangeListener(this);
		et_input.setOnKeyListener(this);
		
		// Attaches the grid pages and draws their dots for the initial page 0.
		grid_actions.setAdapter(chatActionVpAdapter);
		grid_actions.setOnPageChangeListener(this);
		setPoints(context);
	}

	public EditText getInputEditTextView()
	{
		return et_input;
	}
	
	public String getInputString()
	{
		return et_input == null ? null : et_input.getText().toString();
	} 
	
	/**
	 * Removes the inclusive range startIndex..endIndex. For example, on "hello" with (1, 2) the
	 * result is "h" + "lo" = "hlo", and listeners get onLeftTextDelete(1, 2).
	 */
	public void deleteText(int startIndex, int endIndex)
	{
		if(et_input != null)
		{
			String oldValue = et_input.getText().toString();
			int subEndInex = oldValue.length();
			// Both indices must be below the current length. Otherwise the text is left as is and
			// no listener is called.
			if(startIndex < subEndInex && endIndex < subEndInex && endIndex < subEndInex)
			{
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(oldValue.substring(0, startIndex));
				stringBuffer.append(oldValue.substring(endIndex + 1, subEndInex));
				
				for(TextInputListener inputListener : inputBarActionListeners.values())
				{
					int count = endIndex - startIndex + 1;
					inputListener.onLeftTextDelete(startIndex, count);
				}
				
				// Listeners were told about the deletion before this setText, which also runs the
				// watcher. For "hlo" that means onTextAdded(0, 3, "hlo"). The caret is then placed
				// where the removed text began.
				et_input.setText(stringBuffer);
				et_input.setSelection(startIndex);
			}
		}
	}
	
	public void setSelectionToEnd()
	{
		if(et_input != null)
		{
			et_input.setSelection(et_input.getText().toString().length());
		}
	}
	

	/**
	 * Rebuilds every dot on each call. For example, two pages with index 1 selected give a default
	 * dot followed by a selected dot.
	 */
	private void setPoints(Context context)
	{
		ll_points.removeAllViews();
		if (viewList != null && viewList.size() > NO_POINT_SIZE)
		{
			setPointContanierVisible(View.VISIBLE);
			for (int i = 0; i < viewList.size(); i++)
			{
				if (i == actionCurrentIndex)
				{
					ll_points.addView(createImageView(context, R.drawable.shape_selected));
				}
				else
					ll_points.addView(createImageView(context, R.drawable.shape_default));
			}
		}
		else
		{
			setPointContanierVisible(View.GONE);
		}
	}

	/**
	 * Assumes rl_action_bottom was found in initViews. It changes the visibility only when it
	 * differs.
	 */
	private void setPointContanierVisible(int visible)
	{
		if (rl_action_bottom.getVisibility() != visible)
		{
			rl_action_bottom.setVisibility(visible);
		}
	}

	/**
	 * The margin is set on the params object already attached to the view, so it still takes
	 * effect at layout.
	 */
	private ImageView createImageView(Context context, int resId)
	{
		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(lp);
		lp.setMargins(GetResourceUtil.getDimenPx(context, R.dimen.small_spacing), 0, 0, 0);
		imageView.setBackgroundResource(resId);
		return imageView;
	}

	/**
	 * Passes the current text to each text listener. The input is not cleared here.
	 */
	private synchronized void sendText(Context context)
	{
		for(TextInputListener inputBarActionListener : inputBarActionListeners.values())
		{
			inputBarActionListener.sendTextByInputBar(et_input.getText().toString());
		}
	}

	/**
	 * The trace engine enter and exit calls bracket the whole dispatch.
	 */
	@Override
	public void onClick(View view)
	{
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId())
		{
		case R.id.btn_switch_menu:
		{
			// Swaps the two visibilities. With text VISIBLE and menu GONE, the menu becomes
			// VISIBLE, text becomes GONE and the button shows the text-input icon.
			int text_input_new_visibility = vg_menu_input.getVisibility();
			int menu_input_new_visibility = vg_text_input.getVisibility();
			setGuestMenuInputVisibility(menu_input_new_visibility);
			setTextInputVisibility(text_input_new_visibility);
			
			if(menu_input_new_visibility == View.VISIBLE)
			{
				btn_switch_menu.setBackgroundResource(R.drawable.ic_text_input);
			}
			else
			{
				btn_switch_menu.setBackgroundResource(R.drawable.ic_menu_input);

			}
			break;
		}
		case R.id.btn_voice_input:
			switchInputMethod();
			break;
		case R.id.btn_chat_send:
			sendText(view.getContext());
			break;
		case R.id.btn_chat_popup:
			switchActionMethod();
			break;
		case R.id.et_chat_input:
			hideVoiceInput();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Returns false so the button still handles the event itself. A press starts recording only
	 * when no task is alive, and release or cancel always calls stop.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (v.getId())
		{
		case R.id.btn_push_to_talk:
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				if (mAudioRecordTask == null)
				{
					startAudioRecording();
					XMPPServiceController.showLog("ACTION_DOWN");
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				stopAudioRecording();
				XMPPServiceController.showLog("ACTION_UP");
			}
			break;
		default:
			break;
		}
		return false;
	}

	// btn voice input visually used for switch voice & keyboard
	private void switchInputMethod()
	{
		// A visible talk button means the voice panel is open, so this click closes it; otherwise
		// it opens the panel.
		if (btn_push_to_talk.getVisibility() == View.VISIBLE)
		{
			closeSelectedView();
		}
		else
		{
			showVoiceInput();
		}
	}
	
	public void setOpen(boolean isOpen)
	{
		this.isOpen = isOpen;
	}
	
	public boolean isOpen()
	{
		return isOpen;
	}

	/**
	 * A visible action grid means the action panel is open, so this click closes it; otherwise it
	 * opens the panel.
	 */
	private void switchActionMethod()
	{
		if (rl_actions.getVisibility() == View.VISIBLE)
		{
			closeSelectedView();
		}
		else
		{
			showActionView();
		}
	}

	/**
	 * Hides the keyboard, then shows the lower panel with the grid and without the talk button
	 * after the delay, so the two do not overlap.
	 */
	private void showActionView()
	{
		hideKeyboard();
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				setVgPushToTalkInputVisible(View.VISIBLE);
				setRlActionsVisible(View.VISIBLE);
				action_stretchAnimation.open(vg_push_to_talk_input);
				setBtnPushToTalkVisible(View.GONE);
				btn_voice_input.setBackgroundResource(R.drawable.btnx_voice_input);
			}
		};

		uiHandler.postDelayed(runnable, SHOWVOICEINPUT_TIME);
		setOpen(true);
	}

	/**
	 * Only starts the closing animation. Hiding the grid and the talk button waits for
	 * animationEnd(false).
	 */
	public void closeSelectedView()
	{
		action_stretchAnimation.close(vg_push_to_talk_input);
		setOpen(false);
	}

	/**
	 * Collapses everything at once without the animation, so no animationEnd follows.
	 * onFocusChange notifies the outer listener itself.
	 */
	private void hideVoiceInput()
	{
		setOpen(false);
		setVgPushToTalkInputVisible(View.GONE);
		setRlActionsVisible(View.GONE);
		setBtnPushToTalkVisible(View.GONE);

	}

	/**
	 * Same delayed pattern as showActionView, but it shows the talk button and hides the action
	 * grid.
	 */
	private void showVoiceInput()
	{
		hideKeyboard();
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				action_stretchAnimation.open(vg_push_to_talk_input);
				setVgPushToTalkInputVisible(View.VISIBLE);
				setBtnPushToTalkVisible(View.VISIBLE);
				setRlActionsVisible(View.GONE);
			}
		};

		uiHandler.postDelayed(r, SHOWVOICEINPUT_TIME);
		setOpen(true);
	}

	protected void hideKeyboard()
	{
		if (et_input != null)
		{
			InputMethodManager imm = (InputMethodManager) et_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
		}
	}

	// -----------------------------------------------------------------------
	// Audio recording
	// -----------------------------------------------------------------------

	private void startAudioRecording()
	{
		// When no send handler exists, nothing starts, so the release path finds no task and
		// reports nothing.
		if (sendFileHandler != null)
		{
			startAudioRecordAnimation();
			if (rl_audio_recorder_container != null)
			{
				// Resets the panel to its recording state, because the previous stop left the
				// progress bar showing.
				tv_recording_status.setText(R.string.hold_to_talk);
				pb_processing.setVisibility(View.GONE);
				audio_recording.setVisibility(View.VISIBLE);
			}
			setRlAudioRecorderContainerVisible(View.VISIBLE);

			mAudioRecordTask = new AudioRecordTask(btn_push_to_talk.getContext(), sendFileHandler, R.string.upload_fail);
			Time time = new Time();
			time.setToNow(); // 取得系统时间。
			// A fourteen-digit year-to-second timestamp passed to the task as its only parameter.
			String audioPrefix = time.format("%Y%m%d%H%M%S");
			AsyncTaskController.startTask(mAudioRecordTask, new Object[] { audioPrefix });
		}
	}
	
	/**
	 * The check passes for any value up to View.GONE, which includes all three visibility
	 * constants.
	 */
	public void setAudioRecorderVisibility(int visibility)
	{
		if(rl_audio_recorder_container != null && (visibility == View.VISIBLE || visibility <= View.INVISIBLE || visibility <= View.GONE))
		{
			rl_audio_recorder_container.setVisibility(visibility);
		}
	}

	/**
	 * Synchronized on this, like the timer task, so clearing the task cannot interleave with this
	 * check.
	 */
	private synchronized void stopAudioRecording()
	{
		stopAudioRecordAnimation();
		if (mAudioRecordTask != null && mAudioRecordTask.isRecording())
		{
			if (rl_audio_recorder_container != null)
			{
				audio_recording.setVisibility(View.GONE);
				pb_processing.setVisibility(View.VISIBLE);
				tv_recording_status.setText(R.string.processing_audio);
			}
			// A fresh Timer for each stop. The task cancels it, so its thread ends after the
			// single run.
			final Timer timer = new Timer();
			TimerTask task = new TimerTask()
			{
				@Override
				public void run()
				{
					synchronized (InputBar.this)
					{
						if (mAudioRecordTask != null)
						{
							mAudioRecordTask.setIsRecording(false);
							mAudioRecordTask = null;
						}
					}
					timer.cancel();
				}
			};
			// The flag is cleared one second after release. A new press within that second finds
			// the task still set, and no new recording starts.
			timer.schedule(task, new Date(System.currentTimeMillis() + 1000));
		}
		else
		{
			// With no live task, a visible recorder panel means the press ended before recording
			// began, and it is reported as too short. A task not yet recording ends with nothing sent.
			if (mAudioRecordTask != null)
			{
				mAudioRecordTask.cancel(true);
				mAudioRecordTask = null;
			}
			if (rl_audio_recorder_container != null && rl_audio_recorder_container.getVisibility() == View.VISIBLE)
			{
				setRlAudioRecorderContainerVisible(View.GONE);
				ToastUtil.showToastShort(audio_recording.getContext(), R.string.toast_recording_too_short);
			}
		}
	}

	/**
	 * The recording image's background must be an AnimationDrawable, or the cast fails.
	 */
	private void startAudioRecordAnimation()
	{
		if (audio_recording != null)
		{
			AnimationDrawable frameAnimation = (AnimationDrawable) audio_recording.getBackground();
			frameAnimation.start();
		}
	}

	public void stopAudioRecordAnimation()
	{
		if (audio_recording != null)
		{
			AnimationDrawable frameAnimation = (AnimationDrawable) audio_recording.getBackground();
			frameAnimation.stop();
		}
	}

	/**
	 * When the text field takes focus, the voice and action panel closes immediately, and the
	 * outer listener is told animationEnd(true).
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus && v.equals(et_input))
		{
			hideVoiceInput();
			if (animationListener != null)
				animationListener.animationEnd(true);
		}
	}

	public void setAnimationListener(StretchAnimation.AnimationListener animationListener)
	{
		this.animationListener = animationListener;
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Recomputes send and popup visibility after every edit.
		updateExtraInputButton(s.toString());
	}

	/**
	 * A pure deletion (count > 0, after 0) goes to callDeleteAtPeople, and a pure insertion to
	 * callAddByAtTopIndex. A replacement triggers neither. For example, typing "a" at position 3
	 * gives onTextAdd(3, 1).
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		beforeAfterIndex = after;
		if (count > 0 && after <= 0)
			callDeleteAtPeople(start, count);
		if (after > 0 && count <= 0)
			callAddByAtTopIndex(start, after);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if (s != null)
		{
			String result = s.toString();
			// Text that StringUtil.isNull rejects skips both the added-text and the "@" callbacks.
			if (StringUtil.isNull(result))
				return;

			// beforeAfterIndex comes from the beforeTextChanged call just made for this same edit.
			if (beforeAfterIndex > 0 && count > 0)
			{
				for (TextInputListener textInputListener : inputBarActionListeners.values())
				{
					textInputListener.onTextAdded(start, count, s.toString());
				}
			}
			callAddAtPeople(beforeAfterIndex, start, result);
		}
	}

	/**
	 * Reports only deletions caused by a DEL key event. Clearing the flag ensures one key press is
	 * reported once. For start 4 and count 2, the inclusive end is 5.
	 */
	private void callDeleteAtPeople(int start, int count)
	{
		if (keyDel)
		{
			keyDel = false;
			int s = start;
			int e = s + count - 1;
			for (TextInputListener inputListener : inputBarActionListeners.values())
			{
				inputListener.onTextDelete(s, e);
				inputListener.onLeftTextDelete(start, count);
			}
		}
	}

	private void callAddByAtTopIndex(int start, int after)
	{
		for (TextInputListener inputListener : inputBarActionListeners.values())
		{
			inputListener.onTextAdd(start, after);
		}
	}

	/**
	 * Acts when exactly one character replaced the changed range. At start 0, substring(0) is the
	 * whole text, so it matches only when the text is just "@". Typing "@" after "hi" gives "hi@",
	 * the character at 2 is "@", and onInputAt(2) follows.
	 */
	private void callAddAtPeople(int beforeAfterIndex, int start, String result)
	{
		if (beforeAfterIndex == 1)
		{
			try
			{
				String beforeString;
				if (start == 0)
				{
					beforeString = result.substring(start);
				}
				else
				{
					beforeString = result.substring(start, start + 1);
				}
				if ("@".equals(beforeString))
				{
					for (TextInputListener inputListener : inputBarActionListeners.values())
					{
						inputListener.onInputAt(start);
					}
				}
			}
			catch (Exception e)
			{
				// A bad index from substring is logged here instead of propagating into the
				// watcher.
				MLog.e(TAG, e);
			}
		}
	}

	protected void addActionResource(int stringId, int drawableId)
	{
		ChatActionModel chatActionModel = new ChatActionModel(stringId, drawableId);
		actionModels.add(chatActionModel);
	}

	/**
	 * The default set has picture, video and location. The other action ids handled in onItemClick
	 * fire only if an override adds them.
	 */
	protected void addActionModels()
	{
		addActionResource(R.string.chataction_picture, R.drawable.ic_share_picture);
		addActionResource(R.string.chataction_video, R.drawable.ic_share_video);
		addActionResource(R.string.chataction_local, R.drawable.ic_share_location);
	}

	private void initChatActionModels(Context context)
	{
		actionModels.clear();
		addActionModels();

		// Pages = ceil(actions / PAGE_COUNT). Each GridView gets its page index and the full model
		// list.
		double result = actionModels.size() / (double) PAGE_COUNT;
		int PageCount = (int) Math.ceil(result);

		for (int i = 0; i < PageCount; i++)
		{
			GridView gv = new GridView(context);
			gv.setAdapter(new ChatActionGridAdapter(actionModels, i));
			gv.setGravity(Gravity.CENTER);
			gv.setClickable(true);
			gv.setFocusable(true);
			gv.setNumColumns(COLUM_COUNT);
			gv.setPadding(0, GetResourceUtil.getDimenPx(context, R.dimen.very_small_spacing), 0, 0);
			gv.setBackgroundColor(GetResourceUtil.getColor(context, R.color.bg_chat));
			gv.setHorizontalSpacing(GetResourceUtil.getDimenPx(context, R.dimen.chatitem_line_height));
			gv.setVerticalSpacing(GetResourceUtil.getDimenPx(context, R.dimen.chatitem_line_height));
			gv.setOnItemClickListener(this);
			viewList.add(gv);
		}
		chatActionVpAdapter = new ChatActionVpAdapter(viewList);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels)
	{
	}

	/**
	 * The dots are redrawn only when a root view is set, and the parameter shadows the field it
	 * updates.
	 */
	@Override
	public void onPageSelected(int actionCurrentIndex)
	{
		NBSEventTraceEngine.onPageSelectedEnter(actionCurrentIndex, this);
		this.actionCurrentIndex = actionCurrentIndex;
		View rootView = getRootView();
		if (rootView != null)
			setPoints(rootView.getContext());
		NBSEventTraceEngine.onPageSelectedExit();
	}

	private static final long MIN_CLICK_INTERVAL = 1000;
	private long lastClickTime = 0;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		// ignore clicks that follow the previous one too quickly
		long currentTime = SystemClock.elapsedRealtime();
		// The timestamp is updated even for ignored clicks. Taps every 600 ms after a handled one
		// are therefore all ignored until a full second passes without a tap.
		if (currentTime - lastClickTime < MIN_CLICK_INTERVAL)
		{
			lastClickTime = currentTime;
			NBSEventTraceEngine.onItemClickExit();
			return;
		}
		lastClickTime = currentTime;

		try
		{
			// The tapped cell's tag must hold a ChatActionViewHolder. Any failure here, including
			// a bad cast or a missing model, is silently dropped.
			ChatActionGridAdapter.ChatActionViewHolder viewHolder = (ChatActionGridAdapter.ChatActionViewHolder) view.getTag();
			ChatActionModel chatActionModel = viewHolder.chatActionModel;
			// Actions are identified by their name string resource id, and each case notifies
			// every listener of that kind.
			switch (chatActionModel.getActionName())
			{
			case R.string.chataction_picture:
				for (ImageInputListener imageInputListener : imageInputListeners.values())
				{
					imageInputListener.sendImage();
				}
				break;
			case R.string.chataction_video:
				for (VideoInputListener videoInputListener : videoInputListeners.values())
				{
					videoInputListener.sendVideo();
				}
				break;
			case R.string.chataction_video_voip:
				for (VoipListener voipListener : voipListeners.values())
				{
					voipListener.selectVoIP();
				}
				break;
			case R.string.chataction_task:
				for (TaskInputListener taskInputListener : taskInputListeners.values())
				{
					taskInputListener.selectTask();
				}
				break;
			case R.string.chataction_approval:
				for (ApprovalListener approvalListener : apprlvalListeners.values())
				{
					approvalListener.selectApproval();
				}
				break;
			case R.string.chataction_email:
				for (EmailListener emailListener : emailListeners.values())
				{
					emailListener.selectEmail();
				}
				break;
			case R.string.chataction_local:
				for (LocationListener locationListener : locationListeners.values())
				{
					locationListener.selectLocation();
				}
				break;
			}
		}
		catch (Exception e)
		{
			// do nothing
		}
		NBSEventTraceEngine.onItemClickExit();
	}

	// -----------------------------------------------------
	// View visibility
	// -----------------------------------------------------

	public void setGuestMenuSwitchVisibility(int visibility)
	{
		ViewController.setVisibility(rl_switch_menu, visibility);
	}
	
	public void setGuestMenuInputVisibility(int visibility)
	{
		ViewController.setVisibility(vg_menu_input, visibility);
	}
	
	public void setTextInputVisibility(int visibility)
	{
		ViewController.setVisibility(vg_text_input, visibility);
	}

	public ViewGroup getMenuInputViewGroup()
	{
		return vg_menu_input;
	}
	
	public View getSwithMenu()
	{
		return btn_switch_menu;
	}
	
	/**
	 * Adds a child to the menu input container, which is hidden until the switch button swaps it
	 * in.
	 */
	public void addViewToInputMenu(View child)
	{
		vg_menu_input.addView(child);
	}
	
	

	/**
	 * These setters skip the call when the visibility already matches and ignore views that were
	 * not found.
	 */
	private void setRlActionsVisible(int visible)
	{
		if (rl_actions != null && rl_actions.getVisibility() != visible)
		{
			rl_actions.setVisibility(visible);
		}
	}

	private void setBtnPushToTalkVisible(int visible)
	{
		if (btn_push_to_talk != null && btn_push_to_talk.getVisibility() != visible)
		{
			btn_push_to_talk.setVisibility(visible);
		}
	}

	private void setBtnVoiceInputVisible(int visible)
	{
		if (btn_voice_input != null && btn_voice_input.getVisibility() != visible)
		{
			btn_voice_input.setVisibility(visible);
		}
	}

	private void setBtnSendVisible(int visible)
	{
		if (btn_send != null && btn_send.getVisibility() != visible)
		{
			btn_send.setVisibility(visible);
		}
	}

	private void setBtnPopUpVisible(int visible)
	{
		if (btn_popup != null && btn_popup.getVisibility() != visible)
		{
			btn_popup.setVisibility(visible);
		}
	}

	private void setRlAudioRecorderContainerVisible(int visible)
	{
		if (rl_audio_recorder_container != null && rl_audio_recorder_container.getVisibility() != visible)
		{
			rl_audio_recorder_container.setVisibility(visible);
		}
	}

	private void setVgPushToTalkInputVisible(int visible)
	{
		if (vg_push_to_talk_input != null && vg_push_to_talk_input.getVisibility() != visible)
		{
			vg_push_to_talk_input.setVisibility(visible);
		}
	}

	/**
	 * A finished close hides the grid and the talk button. Both opens and closes are then
	 * forwarded to the outer listener.
	 */
	@Override
	public void animationEnd(boolean isOpen)
	{
		if (!isOpen)
		{
			setRlActionsVisible(View.GONE);
			setBtnPushToTalkVisible(View.GONE);
		}
		if (animationListener != null)
		{
			animationListener.animationEnd(isOpen);
		}
	}

	/**
	 * Inserts at the selection start of the given field, which fires its watcher when it is the
	 * input field. Text that StringUtil.isNull rejects is skipped.
	 */
	public synchronized void chaseInputText(String chaseValue, EditText editText)
	{
		if (editText != null && !StringUtil.isNull(chaseValue))
		{
			int index = editText.getSelectionStart();
			Editable editable = editText.getText();
			editable.insert(index, chaseValue);
		}
	}

	/**
	 * Returns the index just before the caret, or 0 when the caret is at 0. A caret at 5 gives 4.
	 */
	public int getSelectionStart(EditText editText)
	{
		int i = 0;
		if (editText != null)
		{
			int selelectionStart = editText.getSelectionStart();
			i = selelectionStart == 0 ? 0 : selelectionStart - 1;
		}
		return i;
	}

	public void setSendBtnEnabled(boolean enabled)
	{
		if (btn_send != null)
		{
			btn_send.setEnabled(enabled);
		}
	}

	/**
	 * Returns -1 with no field, 0 when StringUtil.isNull accepts the text, and otherwise the last
	 * index, so "abc" gives 2.
	 */
	public int getInputTextIndex()
	{
		int i = -1;
		if (et_input != null)
		{
			Editable editable = et_input.getText();
			if (editable != null)
			{
				String resultStr = editable.toString();
				i = StringUtil.isNull(resultStr) ? 0 : resultStr.length() - 1;
			}
		}
		return i;
	}

	// -----------------------------------------------------------------------
	// interface
	// -----------------------------------------------------------------------

	public interface TextInputListener
	{
		/**
		 * Key under which this listener is stored in the text listener map.
		 */
		public String getListenerId();

		public void sendTextByInputBar(String text);

		/**
		 * endIndex is inclusive, for example (4, 5) for two characters removed at 4.
		 */
		public void onTextDelete(int startIndex, int endIndex);

		/**
		 * Called both on a DEL-key deletion and from deleteText.
		 */
		public void onLeftTextDelete(int startIndex, int count);

		/**
		 * Called after an insertion with the full new text.
		 */
		public void onTextAdded(int start, int count, String addedText);

		/**
		 * Called before a pure insertion with its position and length.
		 */
		public void onTextAdd(int start, int count);

		/**
		 * called when "@" is typed
		 * 
		 * @param position
		 */
		public void onInputAt(int position);
	}

	public interface ImageInputListener
	{
		public String getListenerId();

		public void sendImage();
	}

	public interface AudioInputListener
	{
		public String getListenerId();

		public void sendAudio();
	}

	public interface VideoInputListener
	{
		public String getListenerId();

		public void sendVideo();
	}

	public interface LocationListener
	{
		public String getListenerId();

		public void selectLocation();
	}

	public interface TaskInputListener
	{
		public String getListenerId();

		public void selectTask();
	}

	public interface ApprovalListener
	{
		public String getListenerId();

		public void selectApproval();
	}

	public interface EmailListener
	{
		public String getListenerId();

		public void selectEmail();
	}

	public interface VoipListener
	{
		public String getListenerId();

		public void selectVoIP();
	}

	/**
	 * Returns false so the field still handles the key. Any key other than DEL clears the flag
	 * before the next edit.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
	{
		keyDel = keyCode == KeyEvent.KEYCODE_DEL;
		return false;
	}
}
