/*
 * Builds one notification from raw fields and turns its type into a display message and a
 * highlight flag. The Context is used only to read string resources and is not kept. The other
 * flags and amountForTheFirst keep their defaults here.
 */
package br.com.vallavel.tysdo.itens;

import android.content.Context;

import br.com.vallavel.tysdo.R;

public class Notification_item {
	
	public String nome, nome_desejo, data, URL_foto, URL_imagem, points, tipo, header, number, idTask, destiny_username;
	public boolean first = false, hasToColor = false, hasToCover = false, hasDay = false;
	public int amountForTheFirst = -1;
	public String mensagem = "";
	
	/**
	 * tipo must not be null: the first branch calls a method on it, so a null type throws before
	 * any message is built.
	 */
	public Notification_item(Context context, String destiny_username, String number, String idTask, String nome, String tipo, String nome_desejo, String data, String URL_foto, String URL_imagem, String points){
		this.nome = nome;
		this.nome_desejo = nome_desejo;
		this.data = data;
		this.URL_foto = URL_foto;
		this.URL_imagem = URL_imagem;
		this.points = points;
		this.tipo = tipo;
		this.number = number;
		this.idTask = idTask;
		this.destiny_username = destiny_username;
		
		// Only this check ignores case; "Like" or "Comment" in another case fall through to the
		// mention message below.
		if (tipo.equalsIgnoreCase("incentive")){ // REAGIU
			mensagem = "@"+nome+" "+context.getResources().getString(R.string.notificationIncentive);
			hasToColor = true;
		}else if (tipo.equals("like")){
			mensagem = "@"+nome+" "+context.getResources().getString(R.string.notificationLike);
			hasToColor = true;
		}else if (tipo.equals("comment")){ // COMENTOU
			mensagem = "@"+nome+" "+context.getResources().getString(R.string.notificationComment);
			hasToColor = true;
		}else if (tipo.equals("follow")){ // SEGUIU
			// Follow is the only branch that leaves hasToColor false.
			mensagem = "@"+nome+" "+context.getResources().getString(R.string.notificationFollow);
		}else { // MENCIONOU
			mensagem = "@"+nome+" "+context.getResources().getString(R.string.notificationCommentMention);
			hasToColor = true;
		}
				
	}
}
