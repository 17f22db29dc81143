package br.com.vallavel.tysdo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.fragments.TabMuralModificado;
import br.com.vallavel.tysdo.fragments.TabPerfilUser;
import br.com.vallavel.tysdo.tasks.EditTask;
import br.com.vallavel.tysdo.utils.Utils;

import com.appboy.Appboy;
import com.vallavel.framework.utils.ImageUtil;

/**
 * Edits one of the user's wishes (detail "edit"), or marks it done (detail "mark as done", with
 * marcarFeito=true and status "done"): text, place, date, privacy and status are sent with
 * EditTask (1008 = saved). A photo picked through PhotoBaseActivityMaterial is then uploaded to
 * the usertask with TysdoPostImage, as the create screen does. The list named by the "parent"
 * extra is updated in place.
 */
public class ActivityEditarDesejoMaterial extends DesejoBaseActivityMaterial {

	private TextView txtTitulo;
	private TextView txtCategoria;
	private EditText edtTexto;

	// extras
	private String categoria = "";
	private String titulo = "";
	private String desc = "";
	private String duracao = "";
	private String dif = "";
	private String localizacao = "";
	private String photo = "";
	private String status = "todo";
	private String username = "";
	private String idTask = "";
	private int position = 0;
	private boolean marcarFeito = false;
	private boolean privacidade = false;
	private String parent = "";
	private boolean market = false;

	@Override
	protected String screenName() {
		return marcarFeito ? "Screen: Mark Wish as Done" : "Screen: Edit Wish";
	}

	@Override
	public void onResume() {
		// With no new selection the wish's own photo is shown; a picked photo stays.
		if (pathPhotoSelected == null && Utils.validateString(photo)) {
			ImageUtil.loadUrlImageWithCallback(R.drawable.placeholder, this, photo, photoHolder, progressPerfil);
		}

		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDesejo(R.layout.activity_editar_desejo_material);

		initViews();
		initExtrasVariables();
		configureViews();

		titleTV.setText(getResources().getString(marcarFeito ? R.string.desejo_titulo_marcar : R.string.desejo_titulo_editar));
	}

	@Override
	protected void initViews() {
		super.initViews();

		txtTitulo = (TextView) findViewById(R.id.txtDesejoTitulo);
		txtCategoria = (TextView) findViewById(R.id.txtDesejoCategoria);
		edtTexto = (EditText) findViewById(R.id.edtDesejoTexto);
	}

	/**
	 * The extras of the detail screen's edit and mark-as-done calls. "idTask" is the session user's
	 * usertask; "username" is the owner of the wish the detail showed (someone else when a wish of
	 * another user was copied and marked done).
	 */
	private void initExtrasVariables() {
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if (extras != null) {
			categoria = extras.getString("categoria");
			titulo = extras.getString("titulo");
			desc = extras.getString("desc");
			duracao = extras.getString("duracao");
			dif = extras.getString("dif");
			localizacao = extras.getString("localizacao");
			photo = extras.getString("photo");
			status = extras.getString("status");
			username = extras.getString("username");
			idTask = extras.getString("idTask");
			position = extras.getInt("position");
			marcarFeito = extras.getBoolean("marcarFeito");
			privacidade = extras.getBoolean("privacidade");
			parent = extras.getString("parent");
			market = extras.getBoolean("market");
		}
		if (marcarFeito) {
			status = "done";
		}
	}

	@Override
	protected void configureViews() {
		super.configureViews();

		txtTitulo.setText(Utils.validateString(titulo) ? titulo : "");
		String info = Utils.validateString(categoria) ? categoria : "";
		if (Utils.validateString(dif)) {
			// Same reading of the difficulty as the detail screen: "0" easy, "5" medium, else hard.
			String dificuldade = dif.equalsIgnoreCase("0") ? getResources().getString(R.string.txtCriarFacil)
					: dif.equalsIgnoreCase("5") ? getResources().getString(R.string.txtCriarMedio)
					: getResources().getString(R.string.txtCriarDificil);
			info = info.length() > 0 ? info + " " + getResources().getString(R.string.dot) + " " + dificuldade : dificuldade;
		}
		txtCategoria.setText(info);
		edtTexto.setText(Utils.validateString(desc) ? desc : "");
		edtLocal.setText(Utils.validateString(localizacao) ? localizacao : "");
		chkPrivado.setChecked(privacidade);

		// For a done wish the detail sends its date as dd.MM.yyyy in "duracao"; for a wish still to
		// do it sends the planned duration, which is no date.
		if ("done".equalsIgnoreCase(status) && duracao != null && duracao.matches("\\d{2}\\.\\d{2}\\.\\d{4}")) {
			setData(Integer.parseInt(duracao.substring(6, 10)), Integer.parseInt(duracao.substring(3, 5)) - 1,
					Integer.parseInt(duracao.substring(0, 2)));
		}

		rgStatus.check("done".equalsIgnoreCase(status) ? R.id.rbDesejoFeito : R.id.rbDesejoQuero);

		btnSalvar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.validateString(idTask)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.likeTaskIdInvalid), Toast.LENGTH_SHORT).show();
				} else if (TysdoServices.isOnline(getApplicationContext())) {
					String novoStatus = rgStatus.getCheckedRadioButtonId() == R.id.rbDesejoFeito ? "done" : "todo";
					showEditTask(novoStatus, novoStatus.equals("done") ? data : "", edtTexto.getText().toString(),
							edtLocal.getText().toString(), chkPrivado.isChecked());
				} else {
					TysdoServices.callInternetDialog(ActivityEditarDesejoMaterial.this);
				}
			}
		});
	}

	/**
	 * The usertask is always the session user's (only the owner edits, and marking done edits the
	 * user's own copy), so the request names the session user, as the lists' mark-as-done does.
	 */
	private void showEditTask(final String novoStatus, final String novaData, String text, final String location, boolean privado) {
		EditTask task = new EditTask(this, session.getToken(), session.getUsername(), idTask, novoStatus, novaData, text, location, privado) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				btnSalvar.setEnabled(false);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				switch (TysdoServices.onlyCode(result)) {
				case 1008:
					boolean feito = novoStatus.equals("done") && (marcarFeito || !"done".equalsIgnoreCase(status));
					if (feito) {
						Appboy.getInstance(ActivityEditarDesejoMaterial.this).logCustomEvent("Mark as Done");
					}
					Toast.makeText(getApplicationContext(),
							getResources().getString(feito ? R.string.msg_done : R.string.desejo_atualizado), Toast.LENGTH_SHORT).show();
					updateLists(novoStatus, novaData, location);
					if (Utils.validateString(pathPhotoSelected)) {
						uploadPhotoAndFinish(idTask);
					} else {
						finish();
					}
					break;
				case 2015:
					btnSalvar.setEnabled(true);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.marketNaoLogado), Toast.LENGTH_SHORT).show();
					break;
				case 4001:
					btnSalvar.setEnabled(true);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.likeTaskInexistente), Toast.LENGTH_SHORT).show();
					break;
				case 4002:
					btnSalvar.setEnabled(true);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.likeTaskIdInvalid), Toast.LENGTH_SHORT).show();
					break;
				default:
					btnSalvar.setEnabled(true);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.createError), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		task.execute();
	}

	/**
	 * Updates the row at "position" of the list named by "parent" ("Detail" means the list the
	 * detail screen was opened from). Market lists only learn the new status. In the feed and the
	 * profiles the row always takes the new status, as the lists' own mark-as-done does; place,
	 * date and photo change only on the user's own row. Without a parent (the detail's edit
	 * button) the detail screen reloads and updates its list itself.
	 */
	private void updateLists(String novoStatus, String novaData, String location) {
		String lista = parent;
		if ("Detail".equalsIgnoreCase(lista)) {
			lista = ActivityDetailTaskMaterial.parent;
		}
		if (!Utils.validateString(lista)) {
			return;
		}
		if (market) {
			if (lista.equalsIgnoreCase("Tasks") && ActivityMarketplacesTasksMaterial.demoListAdapter != null) {
				ActivityMarketplacesTasksMaterial.demoListAdapter.updateAdded(position, novoStatus);
			} else if (lista.equalsIgnoreCase("TasksSearch") && MarketplacesTasksSearchMaterial.demoListAdapter != null) {
				MarketplacesTasksSearchMaterial.demoListAdapter.updateAdded(position, novoStatus);
			}
			return;
		}
		boolean dono = session.getUsername().equalsIgnoreCase(username);
		// The lists keep the date as yyyy-MM-dd and show none for a wish still to do.
		String dataLista = novoStatus.equals("done") && novaData.length() == 10
				? novaData.substring(6, 10) + "-" + novaData.substring(3, 5) + "-" + novaData.substring(0, 2) : null;
		String foto = Utils.validateString(pathPhotoSelected)
				? (pathPhotoSelected.startsWith("file://") ? pathPhotoSelected : "file://" + pathPhotoSelected) : photo;
		if (lista.equalsIgnoreCase("Mural") && TabMuralModificado.demoListAdapter != null
				&& position < TabMuralModificado.demoListAdapter.getCount()) {
			if (dono) {
				TabMuralModificado.demoListAdapter.updateEdited(position, location, dataLista, foto);
			}
			TabMuralModificado.demoListAdapter.updateListStatus(position, novoStatus);
		} else if (lista.equalsIgnoreCase("Perfil") && TabPerfilMaterial.demoListAdapter != null) {
			if (dono) {
				TabPerfilMaterial.demoListAdapter.updateEdited(position, location, dataLista, foto);
			}
			TabPerfilMaterial.demoListAdapter.updateListStatus(position, novoStatus);
		} else if (lista.equalsIgnoreCase("PerfilUser") && TabPerfilUser.demoListAdapter != null) {
			if (dono) {
				TabPerfilUser.demoListAdapter.updateEdited(position, location, dataLista, foto);
			}
			TabPerfilUser.demoListAdapter.updateListStatus(position, novoStatus);
		}
	}
}
