/*
 * Runs a FollowTask whose pre and post steps also call the caller's TaskListener, then refreshes
 * the follow count shown in TabPerfilUser, reached through its static fields.
 */
package br.com.vallavel.tysdo.utils;

import android.content.Context;

import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.fragments.TabPerfilUser;
import br.com.vallavel.tysdo.tasks.FollowTask;

public class Services {

	public interface TaskListener {
		public void onPre();

		public void onPos(String result);
	}

	public static void showFollowTask(Context context, String userName,
			String auth_token, boolean isFollowing, final TaskListener listener) {
		FollowTask task = new FollowTask(context, userName, auth_token, isFollowing) {

			protected void onPreExecute() {
				super.onPreExecute();
				listener.onPre();
			};

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				listener.onPos(result);

				int code = 0;
				// Atualiza a quantidade de followings
				if (TabPerfilUser.txtFollowingPerfil != null) {
					// Code 6000 adds one to the shown count and any other code subtracts one, so
					// 12 becomes 13 or 11, stored in dadosPerfil.user_followers. A non-numeric
					// label skips the update and the label is reset to the stored value.
					code = TysdoServices.onlyCode(result);
					try {
						int count = Integer
								.parseInt(TabPerfilUser.txtFollowingPerfil
										.getText().toString());

						TabPerfilUser.dadosPerfil.user_followers = String
								.valueOf(count + (code == 6000 ? 1 : -1));
					} catch (Exception e) {
					}

					TabPerfilUser.txtFollowingPerfil
							.setText(TabPerfilUser.dadosPerfil.user_followers);
				}
			};
		};
		task.execute();
	}

}
