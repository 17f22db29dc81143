package br.com.vallavel.tysdo.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.vallavel.tysdo.R;

import com.appboy.Appboy;

/**
 * Feedback form (message, e-mail and a "this is a bug" box) sent through Appboy. The cancel and
 * send buttons belong to the hosting activity, which attaches the static listeners below right
 * after setContentView; they act on the fragment whose view is on screen.
 */
public class AppboyFeedbackFragment extends Fragment {

	public interface FeedbackFinishedListener {
		public void onFeedbackFinished();
	}

	/**
	 * The fragment whose form is shown now. Set in onCreateView, cleared in onDestroyView.
	 */
	private static AppboyFeedbackFragment current;

	public static View.OnClickListener mCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (current != null) {
				current.finishFeedback();
			}
		}
	};

	public static View.OnClickListener mSendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (current != null) {
				current.sendFeedback();
			}
		}
	};

	private FeedbackFinishedListener feedbackFinishedListener;

	private EditText edtMessage;
	private EditText edtEmail;
	private CheckBox chkIsBug;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.com_appboy_feedback, container, false);
		edtMessage = (EditText) view.findViewById(R.id.com_appboy_feedback_message);
		edtEmail = (EditText) view.findViewById(R.id.com_appboy_feedback_email);
		chkIsBug = (CheckBox) view.findViewById(R.id.com_appboy_feedback_is_bug);
		current = this;
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (current == this) {
			current = null;
		}
	}

	public void setFeedbackFinishedListener(FeedbackFinishedListener listener) {
		feedbackFinishedListener = listener;
	}

	private void sendFeedback() {
		String message = edtMessage.getText().toString().trim();
		String email = edtEmail.getText().toString().trim();
		Appboy.getInstance(getActivity()).submitFeedback(email, message, chkIsBug.isChecked());
		finishFeedback();
	}

	private void finishFeedback() {
		if (feedbackFinishedListener != null) {
			feedbackFinishedListener.onFeedbackFinished();
		}
	}
}
