/*
 * Compact summary of one schedule. The name goes through Utils.sanitizeScheduleName, and the bet
 * and prize totals get the short captions "TA:" and "TP:".
 */
package com.ralbetro.Adapters.Views;

import android.view.View;
import android.widget.TextView;

import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

public class ViewCashBoxScheduleSummayShort implements ListViewItem {

	TextView descricao;
	TextView valorApostas;
	TextView valorPremios;

	public ViewCashBoxScheduleSummayShort (View view) {
		this.descricao = (TextView)view.findViewById (R.id.short_descricao_loteria);
		this.valorApostas = (TextView)view.findViewById (R.id.short_valor_apostas);
		this.valorPremios = (TextView)view.findViewById (R.id.short_valor_premios);
	}

	public void setText (String scheduleName, int qtdeApostas, double valorApostas, double valorPremios) {
		this.descricao.setText (Utils.sanitizeScheduleName (scheduleName));
		this.valorApostas.setText  (Utils.labelConcatMoneyValue ("TA:", valorApostas, 0));
		// As in the full summary, the prize line is shown only above zero and otherwise removed
		// with GONE.
		if (valorPremios > 0) {
			this.valorPremios.setVisibility (View.VISIBLE);
			this.valorPremios.setText  (Utils.labelConcatMoneyValue ("TP:", valorPremios, 0));
		} else
			this.valorPremios.setVisibility (View.GONE);
	}

}
