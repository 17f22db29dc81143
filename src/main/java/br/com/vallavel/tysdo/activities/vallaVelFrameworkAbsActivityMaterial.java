package br.com.vallavel.tysdo.activities;

import android.content.DialogInterface;
import android.support.v7.app.ActionBarActivity;

/**
 * Base activity that also listens to dialog clicks, so subclasses get onClick(DialogInterface,
 * int).
 */
public abstract class vallaVelFrameworkAbsActivityMaterial  extends ActionBarActivity implements DialogInterface.OnClickListener {
	
	/**
	 * Metodo para inicializar todas as Activity apartir do onCreate
	 * para ser chamado na última linha do seu metodo onCreate
	 * 
	 * @param layoutResID layout da Activity
	 */
	protected void initializeAfterOnCreate(int layoutResID) {
		// The layout must be set first so that findViewById in initViews finds the views. The
		// steps then run in a fixed order.
		setContentView(layoutResID);
		
		initViews();
		loadData();
		configureViews();
	}

	/**
	 * Metodo para inicializar as variaveis e mapear todas as
	 * Views presentes na Activity ou fragment
	 */
	protected abstract void initViews();
	
	/**
	 * Metodo reponsavel por inicializar valores ou chamadas de servicos 
	 * quer seja da propria classe ou de outras classes que são necessárias
	 * para a correta exibição da tela
	 */
	protected abstract void loadData();
	
	/**
	 * Atraves desse metodo todas as automacoes do layout da Activity
	 * deverão ser tratados, como opacidade, alpha, animeEffects
	 */
	protected abstract void configureViews();
}
