/*
 * Shows one schedule's cash-box summary: name, bet count, bet total and, when there is one, the
 * prize total.
 */
package com.ralbetro.Adapters.Views;

import android.view.View;
import android.widget.TextView;

import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

public class ViewCashBoxScheduleSummay implements ListViewItem {

	TextView descricao;
	TextView qtdeApostas;
	TextView valorApostas;
	TextView valorPremios;

	public ViewCashBoxScheduleSummay (View row) {
		this.descricao = (TextView)row.findViewById (R.id.descricao_loteria);
		this.qtdeApostas = (TextView)row.findViewById (R.id.quantidade_apostas);
		this.valorApostas = (TextView)row.findViewById (R.id.valor_apostas);
		this.valorPremios = (TextView)row.findViewById (R.id.valor_premios);
	}

	public void setText (String scheduleName, int qtdeApostas, double valorApostas, double valorPremios) {
		this.descricao.setText (scheduleName);
		// The count is concatenated as a plain integer after the caption.
		this.qtdeApostas.setText  ("Qtde. Apostas: " + qtdeApostas);
		this.valorApostas.setText  (Utils.labelConcatMoneyValue ("Total Apostas:", valorApostas, 0));
		// The prize line appears only for a positive amount: 12.5 shows it, while 0.0 hides it
		// with GONE so the row collapses.
		if (valorPremios > 0) {
			this.valorPremios.setVisibility (View.VISIBLE);
			this.valorPremios.setText  (Utils.labelConcatMoneyValue ("Total Prêmios:", valorPremios, 0));
		} else
			this.valorPremios.setVisibility (View.GONE);
	}

}
