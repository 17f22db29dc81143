/*
 * Updates one mural item's incentive counter and button around an incentive request run by the
 * parent IncentiveTask. onPreExecute shows the expected result at once and disables the button.
 * onPostExecute reads a code, points and total from the reply, then either stores the server
 * figures in the ItensMural or puts the display back as it was. The caller holds the same
 * ItensMural, so the fields written here persist after the task ends.
 */
package br.com.vallavel.tysdo.tasks;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.tysdo.R;
import br.com.vallavel.tysdo.TysdoServices;
import br.com.vallavel.tysdo.itens.ItensMural;
import br.com.vallavel.tysdo.utils.AppLogUtil;

/**
 * 
 * Classe de Incentivo de uma Tarefa. Contém os mesmos parâmetros da classe mãe, IncentiveTask, acrescentando os parâmetros :
 * 
 * @param itens - contêm informações sobre a atividade de um usuário em uma tarefa
 * @param rowIncentivate - Quantidade de incentivos dados em uma tarefa
 * @param btnIncentive - Button de Incentive de tarefa
 * 
 */
public class IncentiveTaskImpl extends IncentiveTask{

	private static final String tag = IncentiveTaskImpl.class.getCanonicalName();

	private TextView rowIncentivate;
	private Button btnIncentive;

	/**
	 * Written back in onPostExecute: items_incentivised, items_incentives, var_counter and
	 * var_incentivou change here, while onPreExecute only reads the first two.
	 */
	private ItensMural itens;

	public IncentiveTaskImpl(Context context,
			Button btnIncentive, ItensMural itens,
			TextView rowIncentivate,String taskid,String auth_token, String value, String trackWho){
		// itens is dereferenced here, before the field is assigned, so a null itens fails at
		// construction; its var_incentivou goes to the parent along with the request data.
		super(context, taskid, auth_token, value, itens.var_incentivou, trackWho);
		this.itens = itens;
		this.rowIncentivate = rowIncentivate;
		this.btnIncentive = btnIncentive;
	}

	protected void onPreExecute(){
		super.onPreExecute();

		int incentives = itens.items_incentives;	
		if(incentivated) {
			// Already incentivated: the shown count drops by this user's share, e.g. 10 total with
			// 3 given shows 7, while 10 with 12 given gives -2, clamped to 0 on the next line.
			incentives = itens.items_incentives - itens.items_incentivised;
			if(incentives < 0) { incentives = 0; }
			rowIncentivate.setText(String.valueOf(incentives));
			btnIncentive.setBackgroundResource(R.drawable.icone_incentivar);				
		}
		else {
			// Not yet incentivated: value is added as a number, e.g. 10 plus "5" shows 15; a
			// non-numeric value makes Integer.valueOf throw NumberFormatException.
			incentives = itens.items_incentives + Integer.valueOf(value).intValue();
			rowIncentivate.setText(String.valueOf(incentives));
			btnIncentive.setBackgroundResource(R.drawable.incentiveted_button);
		}
		// Blocks further taps while the request runs; onPostExecute re-enables the button whatever
		// code comes back.
		btnIncentive.setEnabled(false);
	}

	protected void onPostExecute(String result){		
		super.onPostExecute(result);		

		AppLogUtil.w(tag, result);

		// Points, total and code are all read from the same reply string through TysdoServices
		// helpers.
		int points = TysdoServices.onlyPoints(result);
		int total = TysdoServices.onlyTotal(result);
		int code = TysdoServices.onlyCode(result);
		switch (code) {
		// New incentive accepted: the server figures replace the local ones and the item is marked
		// as incentivated; the background set in onPreExecute is kept.
		case 4200:
			itens.items_incentivised = points;
			itens.items_incentives = total;
			rowIncentivate.setText(String.valueOf(itens.items_incentives));
			itens.var_incentivou = true;
			break;
		case 4201:
			itens.items_incentivised = points;		
			itens.items_incentives = total;
			// Removal accepted: the total is clamped at 0 as in the preview, the counter is reset
			// and the flag is cleared.
			if(itens.items_incentives < 0) { itens.items_incentives = 0; }
			rowIncentivate.setText(String.valueOf(itens.items_incentives));
			itens.var_counter = 0;
			itens.var_incentivou = false;
			break;
		// The error branches show a message, reset var_counter and undo the preview. onPreExecute
		// did not change itens.items_incentives, so writing it back restores the count, and the
		// background returns to the one that matches incentivated.
		case 4001:
			Toast.makeText(context, context.getResources().getString(R.string.incentiveTaskInexistente), Toast.LENGTH_SHORT).show();
			itens.var_counter = 0;
			if(incentivated) {
				btnIncentive.setBackgroundResource(R.drawable.incentiveted_button);
				rowIncentivate.setText(String.valueOf(itens.items_incentives));
			}
			else {
				btnIncentive.setBackgroundResource(R.drawable.icone_incentivar);
				rowIncentivate.setText(String.valueOf(itens.items_incentives));
			}
			break;
		case 4002:
			Toast.makeText(context, context.getResources().getString(R.string.incentiveTaskIdInvalid), Toast.LENGTH_SHORT).show();
			itens.var_counter = 0;
			if(incentivated) {
				btnIncentive.setBackgroundResource(R.drawable.incentiveted_button);
				rowIncentivate.setText(String.valueOf(itens.items_incentives));
			} else {
				btnIncentive.setBackgroundResource(R.drawable.icone_incentivar);
				rowIncentivate.setText(String.valueOf(itens.items_incentives));
			}
			break;
		case 4203:
			Toast.makeText(context, context.getResources().getString(R.string.incentiveIncentiveYourself), Toast.LENGTH_SHORT).show();
			itens.var_counter = 0;
			if(incentivated) {
				btnIncentive.setBackgroundResource(R.drawable.incentiveted_button);
				rowIncentivate.setText(String.valueOf(itens.items_incentives));
			} 
			else {
				btnIncentive.setBackgroundResource(R.drawable.icone_incentivar);
				rowIncentivate.setText(String.valueOf(itens.items_incentives));
			}				
			break;
		case 4202:
			Toast.makeText(context, context.getResources().getString(R.string.incentiveIncentiveDone), Toast.LENGTH_SHORT).show();
			itens.var_counter = 0;
			if(incentivated) {
				btnIncentive.setBackgroundResource(R.drawable.incentiveted_button);
				rowIncentivate.setText(String.valueOf(itens.items_incentives));
			} 
			else {
				btnIncentive.setBackgroundResource(R.drawable.icone_incentivar);
				rowIncentivate.setText(String.valueOf(itens.items_incentives));
			}	
			break;
		case 2015:
			Toast.makeText(context, context.getResources().getString(R.string.incentiveNaoLogado), Toast.LENGTH_SHORT).show();
			itens.var_counter = 0;
			if(incentivated) {
				btnIncentive.setBackgroundResource(R.drawable.incentiveted_button);
				rowIncentivate.setText(String.valueOf(itens.items_incentives));
			} 
			else {
				btnIncentive.setBackgroundResource(R.drawable.icone_incentivar);
				rowIncentivate.setText(String.valueOf(itens.items_incentives));
			}	
			break;
		case 0:
			Toast.makeText(context, context.getResources().getString(R.string.incentiveError), Toast.LENGTH_SHORT).show();
			itens.var_counter = 0;
			if(incentivated) {
				btnIncentive.setBackgroundResource(R.drawable.incentiveted_button);
				rowIncentivate.setText(String.valueOf(itens.items_incentives));
			} 
			else {
				btnIncentive.setBackgroundResource(R.drawable.incentive_button);
				rowIncentivate.setText(String.valueOf(itens.items_incentives));
			}
			break;
		// Any other code changes nothing, so the preview text and background from onPreExecute
		// stay on screen.
		default:
			break;
		}
		btnIncentive.setEnabled(true);
	}
}
