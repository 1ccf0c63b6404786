/*
 * Fills one prize-release row with a guess, modality, schedule, release date, placing and two
 * money values, each written after a fixed Portuguese label. The constructor looks up every text
 * view once. setText sets visibility as well as text for the schedule, release date and divider,
 * so a reused row does not keep a previous row's shown or hidden state.
 */
package com.ralbetro.Adapters.Views;

import android.view.View;
import android.widget.TextView;

import com.ralbetro.Interface.ListViewItem;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

public class ViewPrizeRelease implements ListViewItem {
    TextView tvGuess;
    TextView tvModality;
    TextView tvValue;
    TextView tvValuePrize;
    TextView tvSchedule;
    TextView tvReleasedDate;
    TextView tvPlacing;

    /**
     * Divider at the end of the row, bound to a layout id that does not follow the other names;
     * setText shows it only when showLine is true.
     */
    TextView tvline;

    public ViewPrizeRelease(View view){
        tvGuess = view.findViewById(R.id.tvGuess);
        tvModality = view.findViewById(R.id.tvModality);
        tvSchedule = view.findViewById(R.id.tvSchedule);
        tvReleasedDate = view.findViewById(R.id.tvReleasedDate);
        tvPlacing = view.findViewById(R.id.tvPlacing);
        tvValue = view.findViewById(R.id.tvValue);
        tvValuePrize = view.findViewById(R.id.tvValuePrize);
        tvline = view.findViewById(R.id.textView14);
    }

    /**
     * When hideSchedule is true, the schedule argument is ignored. The bet value goes through
     * Utils.moneyValue after its label. The prize value is handed to Utils.labelConcatMoneyValue
     * together with its label and a 0 argument.
     */
    public void setText(String guess, String modality, String schedule, String releasedDate, String placing, double value, double valuePrize, boolean hideSchedule, boolean showLine){
        tvGuess.setText("Palpite: "+guess);
        tvModality.setText("Modalidade: "+modality);

        if(hideSchedule){
            tvSchedule.setVisibility(View.GONE);
        }else{
            tvSchedule.setVisibility(View.VISIBLE);
            tvSchedule.setText("Horário: "+schedule);
        }

        // With a null releasedDate, this view is removed from the layout.
        if(releasedDate != null){
            tvReleasedDate.setVisibility(View.VISIBLE);
            tvReleasedDate.setText("Liberado: "+releasedDate);
        }else{
            tvReleasedDate.setVisibility(View.GONE);
        }

        tvPlacing.setText("Colocação: "+placing);
        tvValue.setText("Vlr. Apostado: "+Utils.moneyValue(value));
        tvValuePrize.setText(Utils.labelConcatMoneyValue("Vlr. Prêmio: ",valuePrize,0));

        if(!showLine){
            tvline.setVisibility(View.GONE);
        }else {
            tvline.setVisibility(View.VISIBLE);
        }
    }
}
