package br.com.vallavel.tysdo.activities;

import br.com.vallavel.tysdo.constants.ConstantsTysdo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.itens.ItensCategories;
import br.com.vallavel.tysdo.tasks.CreateTaskTask;
import br.com.vallavel.tysdo.tasks.GetCategoriesTask;
import br.com.vallavel.tysdo.utils.AppLogUtil;
import br.com.vallavel.tysdo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creates a wish (BottomMenuFragment's create button, no extras): title, category, description,
 * place, difficulty, Quero or Feito (with the date it was done) and privacy are sent with
 * CreateTaskTask; code 4009 is the only success. A photo picked through PhotoBaseActivityMaterial
 * is uploaded afterwards to the new usertask with TysdoPostImage.
 */
public class ActivityCriarDesejoMaterial extends DesejoBaseActivityMaterial {

	/**
	 * Difficulty values as the detail screen reads them: "0" easy, "5" medium, anything else hard.
	 */
	private static final String DIFICULDADE_FACIL = "0";
	private static final String DIFICULDADE_MEDIO = "5";
	private static final String DIFICULDADE_DIFICIL = "10";
	/**
	 * The category the onboarding creation uses; sent when the list could not be loaded.
	 */
	private static final String CATEGORIA_PADRAO = "todays-wish";

	private EditText edtTitulo;
	private EditText edtDescricao;
	private Spinner spnCategoria;
	private RadioGroup rgDificuldade;

	private ArrayList<ItensCategories> categorias = new ArrayList<ItensCategories>();

	@Override
	protected String screenName() {
		return "Screen: Create Wish";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewDesejo(R.layout.activity_criar_desejo_material);

		initViews();
		configureViews();
		loadData();

		titleTV.setText(getResources().getString(R.string.desejo_titulo_criar));
	}

	@Override
	protected void initViews() {
		super.initViews();

		edtTitulo = (EditText) findViewById(R.id.edtDesejoTitulo);
		spnCategoria = (Spinner) findViewById(R.id.spnDesejoCategoria);
		edtDescricao = (EditText) findViewById(R.id.edtDesejoDescricao);
		rgDificuldade = (RadioGroup) findViewById(R.id.rgDesejoDificuldade);
	}

	@Override
	protected void configureViews() {
		super.configureViews();

		btnSalvar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String titulo = edtTitulo.getText().toString();
				// As in the onboarding creation, a text that Utils.validateString rejects is not
				// sent; a text of spaces only counts as empty too.
				if (!Utils.validateString(titulo.trim())) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.desejo_titulo_vazio), Toast.LENGTH_SHORT).show();
					edtTitulo.requestFocus();
				} else if (TysdoServices.isOnline(getApplicationContext())) {
					String status = rgStatus.getCheckedRadioButtonId() == R.id.rbDesejoFeito ? "done" : "todo";
					// CreateTaskTask takes a duration but does not send it; there is no field for it.
					showCreateTaskTask(titulo.trim(), getCategoria(), edtDescricao.getText().toString(), edtLocal.getText().toString(),
							getDificuldade(), "", status, status.equals("done") ? data : "", chkPrivado.isChecked());
				} else {
					TysdoServices.callInternetDialog(ActivityCriarDesejoMaterial.this);
				}
			}
		});
	}

	/**
	 * Loads the categories for the spinner. Until they arrive (or when they cannot be read) the
	 * wish goes to the default category.
	 */
	@Override
	protected void loadData() {
		if (!TysdoServices.isOnline(this)) {
			TysdoServices.callInternetDialog(this);
			return;
		}
		GetCategoriesTask task = new GetCategoriesTask(this) {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				categorias = parseCategorias(result);
				List<String> titulos = new ArrayList<String>();
				int padrao = 0;
				for (int i = 0; i < categorias.size(); i++) {
					titulos.add(categorias.get(i).categorie_title);
					if (CATEGORIA_PADRAO.equals(categorias.get(i).categorie_keyname)) {
						padrao = i;
					}
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActivityCriarDesejoMaterial.this,
						android.R.layout.simple_spinner_item, titulos);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spnCategoria.setAdapter(adapter);
				if (!titulos.isEmpty()) {
					spnCategoria.setSelection(padrao);
				}
			}
		};
		task.execute();
	}

	/**
	 * {"categories":[{"keyname","title","description","count","image":[...]}]}. An unreadable
	 * answer gives an empty list.
	 */
	private static ArrayList<ItensCategories> parseCategorias(String result) {
		ArrayList<ItensCategories> lista = new ArrayList<ItensCategories>();
		try {
			JSONArray array = new JSONObject(result).getJSONArray(ConstantsTysdo.JSON_CATEGORIES);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				ItensCategories item = new ItensCategories();
				item.categorie_keyname = obj.getString(ConstantsTysdo.JSON_CATEGORIES_KEYNAME);
				item.categorie_title = obj.optString(ConstantsTysdo.JSON_CATEGORIES_TITLE, item.categorie_keyname);
				lista.add(item);
			}
		} catch (Exception e) {
			AppLogUtil.e("JSON_CATEGORIES", e.getMessage(), e);
		}
		return lista;
	}

	private String getCategoria() {
		int pos = spnCategoria.getSelectedItemPosition();
		if (pos >= 0 && pos < categorias.size()) {
			return categorias.get(pos).categorie_keyname;
		}
		return CATEGORIA_PADRAO;
	}

	private String getDificuldade() {
		int id = rgDificuldade.getCheckedRadioButtonId();
		if (id == R.id.rbDesejoMedio) {
			return DIFICULDADE_MEDIO;
		} else if (id == R.id.rbDesejoDificil) {
			return DIFICULDADE_DIFICIL;
		}
		return DIFICULDADE_FACIL;
	}

	private void showCreateTaskTask(String title, String category, String description, String location, String difficulty,
			String duration, final String status, String date, boolean privacidade) {
		CreateTaskTask task = new CreateTaskTask(this, title, category, description, location, difficulty, duration, status, date,
				session.getToken(), privacidade) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// No second creation while one is running.
				btnSalvar.setEnabled(false);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// 4009 is the only success code; every other answer shows createError.
				switch (TysdoServices.onlyCode(result)) {
				case 4009:
					Toast.makeText(getApplicationContext(),
							getResources().getString(status.equals("done") ? R.string.msg_done : R.string.msg_todo),
							Toast.LENGTH_SHORT).show();
					String usertaskId = TysdoServices.onlyUsertaskId(result);
					if (Utils.validateString(pathPhotoSelected) && Utils.validateString(usertaskId)) {
						uploadPhotoAndFinish(usertaskId);
					} else {
						finish();
					}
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
}
