package br.com.vallavel.mauricio.holder;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.vallavel.tysdo.R;

public class ListDreamViewHolder {

	/**
	 * These public fields are written only by setItems; they start null, and any field whose id is
	 * missing from the row stays null.
	 */
	public ImageView imgStatus;
	public ImageView imgPhotos;
	public TextView rowTime;
	public TextView rowComments;
	public TextView rowCommentsTodo;
	public TextView rowIncentivate;
	public TextView rowIncentivateTodo;
	public TextView rowLikes;
	public TextView rowLocation;
	public TextView rowDate;
	public TextView rowTask;
	public RelativeLayout layoutDone;
	public RelativeLayout layoutTodo;
	public RelativeLayout layoutIncentivateTodo;
	public RelativeLayout layoutLike;
	public RelativeLayout layoutCommentsDone;
	public RelativeLayout layoutCommentsTodo;
	public Button btnIncentivate;
	public Button btnIncentivateTodo;
	public Button btnLike;
	public Button btnComment;
	public Button btnCommentTodo;
	public Button btnAdd;
	public Button btnAddTodo;
	public LinearLayout layoutAdd;
	public LinearLayout layoutAddTodo;
	public RelativeLayout layoutLocal,layoutPrivate,layoutData;
	public ProgressBar progress,progressPerfil,loadIncentive;
	public LinearLayout lntIncentiveImg;
	public ImageView imgUserPhotos;
	public ImageView imgMais1; 
	public ImageView imgMais2;
	public ImageView imgMais3;
	public ImageView imgMais4;
	public ImageView imgMais5;
	public RelativeLayout layoutPhotoUser;
	public TextView rowUsername;
	public ImageView imgIncentivado;
	public FrameLayout animeIncentive;
	public RelativeLayout rlInfoDream;
	public TextView txtIncentiveValue;
	public ImageView imgFrame;
	
	public Button btnFastMarkTodo;
	public Button btnFastAddTodo;
	public LinearLayout layoutFastTodo;
	
	public Button btnFastMarkDone;
	public Button btnFastAddDone;
	public LinearLayout layoutFastDone;
	
	public RelativeLayout rlFastMarkTodo;
	public RelativeLayout rlFastAddTodo;
	
	public RelativeLayout rlFastMarkDone;
	public RelativeLayout rlFastAddDone;
	
	public RelativeLayout layout_parent;
	
	public RelativeLayout layoutIncentivate;
	
	/**
	 * convertView is final so that the posted Runnable can capture it; each cast assumes the
	 * layout's widget type and throws ClassCastException otherwise.
	 */
	public static void setItems(final ListDreamViewHolder view,final View convertView){

		   
		view.layoutDone=(RelativeLayout) convertView.findViewById(R.id.layoutDone);
		view.layoutTodo=(RelativeLayout) convertView.findViewById(R.id.layoutTodo);
		view.imgStatus=(ImageView) convertView.findViewById(R.id.img_status);
		view.imgPhotos=(ImageView) convertView.findViewById(R.id.img_photo);
		view.imgUserPhotos = (ImageView) convertView.findViewById(R.id.img_userPhoto_task);
		view.imgFrame =  (ImageView) convertView.findViewById(R.id.img_photo_1);
		view.rowTime=(TextView) convertView.findViewById(R.id.row_time);
		view.rowComments=(TextView) convertView.findViewById(R.id.row_comments);
		view.rowCommentsTodo=(TextView) convertView.findViewById(R.id.row_comments_todo);
		view.rowUsername = (TextView) convertView.findViewById(R.id.txt_username_task);
		
		view.rowIncentivate=(TextView) convertView.findViewById(R.id.row_incentivar);
		view.rowIncentivateTodo=(TextView) convertView.findViewById(R.id.row_incentivar_todo);
		view.rowLocation=(TextView) convertView.findViewById(R.id.txt_local_task);
		view.rowDate=(TextView) convertView.findViewById(R.id.txt_data_task);
		view.layoutIncentivateTodo=(RelativeLayout) convertView.findViewById(R.id.layout_incentivo_todo);
		view.layoutLike=(RelativeLayout) convertView.findViewById(R.id.layout_curtir);
		view.layoutCommentsDone=(RelativeLayout) convertView.findViewById(R.id.layout_comment);
		view.layoutCommentsTodo=(RelativeLayout) convertView.findViewById(R.id.layout_comment_todo);
		view.btnIncentivateTodo=(Button) convertView.findViewById(R.id.btn_incentivar_todo);
		view.btnLike=(Button) convertView.findViewById(R.id.btn_like);
		view.rowLikes=(TextView) convertView.findViewById(R.id.row_likes);
		view.btnComment=(Button) convertView.findViewById(R.id.btn_comment);
		view.btnCommentTodo=(Button) convertView.findViewById(R.id.btn_comment_todo);
		view.layoutAdd=(LinearLayout) convertView.findViewById(R.id.layoutAdd);
		view.layoutAddTodo=(LinearLayout) convertView.findViewById(R.id.layoutAdd_todo);
		view.btnAdd=(Button) convertView.findViewById(R.id.btn_add);
		view.btnAddTodo=(Button) convertView.findViewById(R.id.btn_add_todo);
		view.rowTask=(TextView) convertView.findViewById(R.id.txt_task);
		
		view.progress=(ProgressBar) convertView.findViewById(R.id.progress);
		view.progressPerfil=(ProgressBar) convertView.findViewById(R.id.progressUserPhoto);
		
		view.loadIncentive=(ProgressBar) convertView.findViewById(R.id.loadIncentive);
		// This is used right away, so the row must contain loadIncentive; INVISIBLE keeps its
		// space in the layout while it is hidden.
		view.loadIncentive.setVisibility(View.INVISIBLE);
		view.lntIncentiveImg = (LinearLayout) convertView.findViewById(R.id.ltIncentiveImg);
		view.imgMais1 = (ImageView) convertView.findViewById(R.id.imgMais1);
		view.imgMais2 = (ImageView) convertView.findViewById(R.id.imgMais2);
		view.imgMais3 = (ImageView) convertView.findViewById(R.id.imgMais3);
		view.imgMais4 = (ImageView) convertView.findViewById(R.id.imgMais4);
		view.imgMais5 = (ImageView) convertView.findViewById(R.id.imgMais5);
		
		view.layoutPhotoUser = (RelativeLayout) convertView.findViewById(R.id.layoutPhotoUser);
		view.imgIncentivado = (ImageView) convertView.findViewById(R.id.imgIncentivado);
		view.animeIncentive = (FrameLayout) convertView.findViewById(R.id.animeIncentive);
		view.rlInfoDream = (RelativeLayout) convertView.findViewById(R.id.rlInfoDream);
		view.txtIncentiveValue = (TextView) convertView.findViewById(R.id.txtIncentiveValue);
		
		view.layoutFastTodo = (LinearLayout)convertView.findViewById(R.id.layoutAdd_fast_todo);
		view.btnFastAddTodo = (Button)convertView.findViewById(R.id.btn_add_fast_todo);
		view.btnFastMarkTodo = (Button)convertView.findViewById(R.id.btn_mark_fast_todo);
		
		view.layoutFastDone = (LinearLayout)convertView.findViewById(R.id.layoutAdd_fast_done);
		view.btnFastAddDone = (Button)convertView.findViewById(R.id.btn_add_fast_done);
		view.btnFastMarkDone = (Button)convertView.findViewById(R.id.btn_mark_fast_done);
		
		view.rlFastAddTodo = (RelativeLayout) convertView.findViewById(R.id.rl_add_fast_todo);
		view.rlFastAddDone = (RelativeLayout) convertView.findViewById(R.id.rl_add_fast_done);
		
		view.rlFastMarkTodo = (RelativeLayout) convertView.findViewById(R.id.rl_mark_fast_todo);
		view.rlFastMarkDone = (RelativeLayout) convertView.findViewById(R.id.rl_mark_fast_done);
		
		
		view.layoutIncentivate = (RelativeLayout) convertView.findViewById(R.id.layout_incentivo);
		
		view.btnIncentivate=(Button) convertView.findViewById(R.id.btn_incentivar);

		view.layoutPrivate=(RelativeLayout) convertView.findViewById(R.id.layoutPrivate);
		view.layoutData=(RelativeLayout) convertView.findViewById(R.id.layoutData);
		view.layoutLocal=(RelativeLayout) convertView.findViewById(R.id.layoutLocal);		
		view.layout_parent=(RelativeLayout) convertView.findViewById(R.id.layout_parent);
		// amplia a area de toque do botao de incentivo do todo
		convertView.post(new Runnable() {
			
			@Override
			public void run() {
				// Posting defers this until after the row is laid out; before layout, getHitRect
				// would report an empty rectangle at the origin.
				final Rect delegateArea = new Rect();
				// Looks the button up again by id; it is the same view that was stored in
				// btnIncentivateTodo.
				final Button myButton=(Button) convertView.findViewById(R.id.btn_incentivar_todo);
				myButton.getHitRect(delegateArea);
				// Each side moves 10000 px, so a hit rect of (0,0,100,40) becomes
				// (-10000,-10000,10100,10040), which covers far more than the parent's own bounds.
				delegateArea.right+= 10000;
				delegateArea.bottom+= 10000;
				delegateArea.top-= 10000;
				delegateArea.left-= 10000;
				// The TouchDelegate sends touches that land inside delegateArea, in the parent's
				// coordinates, to myButton as if they hit the button.
				final TouchDelegate touchDelegate = new TouchDelegate(delegateArea, myButton);
				System.out.println("antes de entrar a TouchDelegate");
				// getParent returns a ViewParent that need not be a View, so the cast is guarded;
				// setting a delegate replaces any delegate the parent already had.
				if (View.class.isInstance(myButton.getParent())) {
					System.out.println("entro a TouchDelegate");
					((View) myButton.getParent()).setTouchDelegate(touchDelegate);
					System.out.println("TouchDelegate supuestamente funciona");}}});
		// This is also used without a check, so animeIncentive must exist; GONE takes it out of
		// the layout until it is shown again.
		view.animeIncentive.setVisibility(View.GONE);
	}
}
