/*
 * Turns a press-and-hold on an incentive button into an incentive value from 1 to 5 and sends it
 * to the server. Holding runs mIncrementIncentiveBar on a shared static Handler, which fills the
 * holder's progress bar and reveals five marker images as itens.var_counter grows. Releasing stops
 * the fill, posts mBackAnimeIncentive to drain the bar, and lets animeIncentive turn the counter
 * into value. Two chained animations then move the value badge to the button, after which
 * callServerSetIncentiveValue starts an IncentiveTask. State is shared through the itens object
 * (var_counter, var_incentivou) and the instance fields value and time.
 */
package br.com.vallavel.tysdo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.mauricio.holder.ListDreamViewHolder;
import br.com.vallavel.tysdo.itens.ItensMural;
import br.com.vallavel.tysdo.tasks.IncentiveTask;
import br.com.vallavel.tysdo.tasks.IncentiveTaskImpl;
import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.Utils;

public class TysdoManagerIncentive {

	/**
	 * Offset in pixels, used for both X and Y, that the first animation moves the badge to and the
	 * second starts from; -100 moves it up and to the left.
	 */
	private static final float TRANSLATE_X = -100;
	protected static final String tag = TysdoManagerIncentive.class.getCanonicalName();
	/**
	 * Delay in milliseconds between fill steps; reset to INI_TIME on each press and raised by
	 * INI_TIME at counts 20, 40 and 80, so the steps take 10, 20, 30 and then 40 ms.
	 */
	private long time;
	/**
	 * Set by animeIncentive and read by callServerSetIncentiveValue, which sends its integer part;
	 * it stays 0 until animeIncentive runs on this instance.
	 */
	private float value;
	private TysdoSession session;
	private ItensMural itens;
	private static final int INI_TIME = 10;
	private ITysdoManager listner;
	private ListDreamViewHolder holder;
	private Context context;
	/**
	 * Static, so every instance posts to one Handler, and cancelAnimation's
	 * removeCallbacksAndMessages(null) drops the pending runnables of all instances, not only this
	 * one.
	 */
	private static Handler mHandler = new Handler();
	private String trackWho;
	
	public static void setButton(Context context, Button btnIncentive, TysdoSession session, ListDreamViewHolder holder, ItensMural itens, String trackWho) {
		
		// The new instance is not returned; the button's touch listener keeps it reachable.
		new TysdoManagerIncentive(context,btnIncentive,session,holder,itens,null,trackWho);
		
	}
	
	/**
	 * iTysdo gets onClick on each press and onFinishAnimation after the badge animation; the other
	 * overload passes null, and the empty catches around those calls absorb that.
	 */
	public static void setButton(Context context, Button btnIncentive, TysdoSession session, ListDreamViewHolder holder, ItensMural itens,ITysdoManager iTysdo, String trackWho) {
		
		new TysdoManagerIncentive(context,btnIncentive,session,holder,itens,iTysdo,trackWho);
		
	}

	public TysdoManagerIncentive(Context context, Button btnIncentive,TysdoSession session, ListDreamViewHolder holder, ItensMural itens,ITysdoManager iTysdo, String trackWho) {
		this.holder = holder;
		this.itens = itens;
		this.context = context;
		this.session = session;
		listner = iTysdo;
		this.trackWho = trackWho;

		try {
			// A non-zero incentive count selects the already-incentivised background.
			if (this.itens.items_incentivised > 0) {
				btnIncentive.setBackgroundResource(R.drawable.incentiveted_button);
			} else {
				btnIncentive.setBackgroundResource(R.drawable.incentive_button);
			}

			// Starts with all five markers and their container hidden, whatever an earlier binding
			// of this holder left visible.
			hiddenIncentive(this.holder);

			btnIncentive.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					AppLogUtil.d(tag, "Touch btnIncentivateTodo " + event.getAction());

					if (btnIncentive.isEnabled())
						incetivate(event);

					// Returning false leaves the event unconsumed, so the button's own touch
					// handling still runs.
					return false;

				}
			});
		} catch (Exception e) {
			AppLogUtil.e(tag, "Erro " + e.getLocalizedMessage());
		}

	}


	/**
	 * DOWN starts filling the bar, UP ends it and either animates and sends the held value or,
	 * once incentivised, sends at once, and CANCEL only drains the bar.
	 */
	protected void incetivate(MotionEvent event) {

		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			try {
				listner.onClick();
			} catch (Exception e) {}
			// Drops any fill loop still queued from an earlier press so only one runs.
			mHandler.removeCallbacks(mIncrementIncentiveBar);

			// Once var_incentivou is true a press does not fill the bar, and release goes straight
			// to the server call.
			if (!itens.var_incentivou) {
				itens.var_counter = 1;
				time = INI_TIME;
				mHandler.post(mIncrementIncentiveBar);
			}

		} else if (action == MotionEvent.ACTION_UP) {
			if (!itens.var_incentivou) {

				mHandler.removeCallbacks(mIncrementIncentiveBar);

				// cleanIncentive only posts the drain, so var_counter still holds the held count
				// when animeIncentive reads it next.
				cleanIncentive(holder);

				animeIncentive();
			} else {
				// Sends the integer part of value from the last animeIncentive on this instance,
				// or 0 if none ran.
				callServerSetIncentiveValue();
			}

		} else if (action == MotionEvent.ACTION_CANCEL) {

			mHandler.removeCallbacks(mIncrementIncentiveBar);

			cleanIncentive(holder);
		}

	}

	/**
	 * When the held count rounds to at least 1, shows it in the badge and plays a 400 ms fade-in
	 * with a move to TRANSLATE_X, chaining animationIncentive when it ends.
	 */
	private void animeIncentive() {

		// Rounds the held progress to an incentive value, at most 5
		value = itens.var_counter / (holder.loadIncentive.getMax() / 5f);

		// Adding 0.5 before the int casts rounds to nearest. With a max of 100 the divisor is 20:
		// count 35 gives 2.25, shown as 2; count 5 gives 0.75, cast to 0, so nothing is animated
		// or sent; count 110 gives 6.0, capped to 5.
		value = (float) (value + 0.5);

		if (((int) value) != 0) {
			if (value >= 6)
				value = 5f;

			holder.animeIncentive.clearAnimation();
			holder.animeIncentive.setVisibility(View.VISIBLE);
			holder.txtIncentiveValue.setText(String.valueOf((int) value));

			AnimationSet anime = new AnimationSet(false);
			int timeAnime = 400;
			AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setDuration(timeAnime);
			anime.addAnimation(fadeIn);

			TranslateAnimation translation = new TranslateAnimation(0, TRANSLATE_X, 0, TRANSLATE_X);
			translation.setInterpolator(new AccelerateDecelerateInterpolator());
			translation.setDuration(timeAnime);
			anime.addAnimation(translation);

			holder.animeIncentive.startAnimation(anime);

			anime.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) { 
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mHandler.post(animationIncentive);
				}

			});
		}
	}

	/**
	 * Second stage: moves the badge from the TRANSLATE_X offset toward the button while halving
	 * its size, then hides it, sends the value and notifies the listener.
	 */
	final Runnable animationIncentive = new Runnable() {

		@Override
		public void run() {
			int endLocation[] = new int[2];
			holder.btnIncentivateTodo.getLocationOnScreen(endLocation);

			int iniLocation[] = new int[2];
			holder.animeIncentive.getLocationOnScreen(iniLocation);

			AnimationSet anime = new AnimationSet(false);

			// Twice the on-screen distance from the badge to the button, measured when this runs,
			// after the first animation.
			float endY = ((endLocation[1] - iniLocation[1])) * 2;
			float endX = ((endLocation[0] - iniLocation[0])) * 2;

			TranslateAnimation translation = new TranslateAnimation(TRANSLATE_X, endX, TRANSLATE_X, endY);
			translation.setInterpolator(new AccelerateDecelerateInterpolator());
			translation.setDuration(800);
			// Holds the badge at the end position until onAnimationEnd sets it to GONE.
			translation.setFillAfter(true);
			anime.addAnimation(translation);

			float scaleW = 0.5f;
			float scaleH = 0.5f;

			ScaleAnimation scale = new ScaleAnimation(1, scaleW, 1, scaleH);
			scale.setDuration(400);
			// Shrinks to half size between 100 ms and 500 ms into the 800 ms move.
			scale.setStartOffset(100);
			anime.addAnimation(scale);

			anime.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					holder.animeIncentive.setVisibility(View.GONE);
					callServerSetIncentiveValue();
					try {
						listner.onFinishAnimation();
					} catch (Exception e) {}
				}

			});

			holder.animeIncentive.startAnimation(anime);

		}

	};

	private void cleanIncentive(ListDreamViewHolder holder) {

		// Posted, not run, so var_counter is unchanged until the handler runs the drain.
		mHandler.post(mBackAnimeIncentive);

	}

	private void showIncentiveTask(Button btnIncentiveTodo,
			ItensMural itens, TextView rowIncentivateTodo,
			String itemsid, String token, String incentiveValue) {

		IncentiveTask task = new IncentiveTaskImpl(context, btnIncentiveTodo, itens, rowIncentivateTodo, itemsid, token, incentiveValue, trackWho);
		task.execute();

	}

	/**
	 * One fill step per run: while var_counter is at most the bar's max it sets progress to
	 * var_counter + 1, and at counts 10, 20, 40, 60 and 80 reveals the next marker with a 500 ms
	 * fade-in, the later ones after a 250 ms offset. It reposts itself after time ms until
	 * removed.
	 */
	final Runnable mIncrementIncentiveBar = new Runnable() {
		public void run() {

			try {

				holder.loadIncentive.setVisibility(View.VISIBLE);

				if (itens.var_counter <= holder.loadIncentive.getMax()) {
					
					holder.loadIncentive.setProgress(itens.var_counter + 1);
					Utils.visibleView(holder.lntIncentiveImg,true);
					
					Animation animation = AnimationUtils.loadAnimation(context, R.anim.anime_fadein);
					animation.setDuration(500);
					
					switch (itens.var_counter) {
					case 10:
						Utils.visibleView(holder.imgMais1,true);
						holder.imgMais1.startAnimation(animation);
						break;
					case 20:
						Utils.visibleView(holder.imgMais2,true);
						long offSet = 25 * TysdoManagerIncentive.INI_TIME;
						animation.setStartOffset(offSet);
						holder.imgMais2.startAnimation(animation);
	 					time += INI_TIME;
						break;
					case 40:
						time += INI_TIME;
						animation.setStartOffset(25 * TysdoManagerIncentive.INI_TIME);
						Utils.visibleView(holder.imgMais3,true);
						holder.imgMais3.startAnimation(animation);
						break;
					case 60:
						animation.setStartOffset(25 * TysdoManagerIncentive.INI_TIME);
						Utils.visibleView(holder.imgMais4,true);
						holder.imgMais4.startAnimation(animation);
						animation.setDuration(animation.getDuration()+ (30 * TysdoManagerIncentive.INI_TIME));
						break;
					case 80:
						time += INI_TIME;
						animation.setDuration(animation.getDuration()+ (50 * TysdoManagerIncentive.INI_TIME));
						animation.setStartOffset(25 * TysdoManagerIncentive.INI_TIME);
						Utils.visibleView(holder.imgMais5,true);
						holder.imgMais5.startAnimation(animation);
						break;
					default:
						break;
					}
				}
				
				// Incremented even past the max, so a long hold keeps raising the count that
				// animeIncentive later caps at 5.
				itens.var_counter++;

				mHandler.postAtTime(this, SystemClock.uptimeMillis() + time);
			} catch (Exception e) {
				AppLogUtil.e(tag , "Erro " + e.getLocalizedMessage());
			}
		}
	};
	
	/**
	 * Removes every pending runnable on the shared Handler and hides the markers; the progress bar
	 * is left as it is.
	 */
	public void cancelAnimation( ) {
		
		mHandler.removeCallbacksAndMessages(null);
		
		hiddenIncentive(holder);
		
	}
	
	private void hiddenIncentive(ListDreamViewHolder holder) {
		Utils.visibleView(holder.imgMais1,false);
		Utils.visibleView(holder.imgMais2,false);
		Utils.visibleView(holder.imgMais3,false);
		Utils.visibleView(holder.imgMais4,false);
		Utils.visibleView(holder.imgMais5,false);
		Utils.visibleView(holder.lntIncentiveImg,false);
	}

	/**
	 * Drains the bar one step per 5 ms by setting progress to var_counter and decrementing it; it
	 * stops at -1 and hides the bar, and the next press resets var_counter to 1.
	 */
	final Runnable mBackAnimeIncentive = new Runnable() {
		public void run() {
			if (itens.var_counter >= 0) {
				try {
					hiddenIncentive(holder);
					holder.loadIncentive.setVisibility(View.VISIBLE);
					holder.imgMais1.clearAnimation();
					holder.imgMais2.clearAnimation();
					holder.imgMais3.clearAnimation();
					holder.imgMais4.clearAnimation();
					holder.imgMais5.clearAnimation();
		
					holder.loadIncentive.setProgress(itens.var_counter);
					itens.var_counter--;
		
					mHandler.postAtTime(this, SystemClock.uptimeMillis() + 5);
				} catch (Exception e) {
					AppLogUtil.e(tag , "Erro "+ e.getLocalizedMessage());
				}
			} else {
				holder.loadIncentive.setVisibility(View.INVISIBLE);
			}
		}
	};

	private void callServerSetIncentiveValue() {
		
		// True whenever items_incentivised is non-zero, which makes later presses skip the fill.
		itens.var_incentivou = itens.items_incentivised == 0 ? false : true;
		
		// Offline, nothing is sent and a connection-failure toast is shown.
		if ( TysdoServices.isOnline(context)) {
			showIncentiveTask(holder.btnIncentivateTodo,itens, holder.rowIncentivateTodo, String.valueOf(itens.items_id),session.getToken(), String.valueOf((int)value));
		} else {
			Toast.makeText(context,context.getResources().getString(R.string.txtConnexaoFalha), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * onClick fires on each press, onFinishAnimation after the badge animation ends and the server
	 * call has been started.
	 */
	public interface ITysdoManager {
		
		public void onClick();
		public void onFinishAnimation();
		
	}
}
