/*
 * Shows an amount and a PIX QR code, then finishes the flow. An empty code string means the
 * current terminal's stored PIX code is used. When dinamic is false, confirming sends a movement
 * with action 4, no credentials, and the given note and value. When it is true, confirming only
 * returns to Home. Cancel goes to the main Menu without sending anything.
 */
package com.ralbetro.Collect;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.WriterException;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Menu.Menu;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Senders.SenderCollect;
import com.ralbetro.Utilities.Utils;

public class CollectShowQrcode extends Fragment implements FragmentScreen {
    private Double value;
    private String qrCode, notes;
    private boolean dinamic;

    public CollectShowQrcode(Double value, String qrCode, String notes, boolean dinamic) {
        this.value = value;
        this.qrCode = qrCode;
        this.notes = notes;
        this.dinamic = dinamic;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_show_qrcode, container, false);

        TextView labelValue = (TextView) root.findViewById(R.id.textView_label_value);
        labelValue.setText(Utils.labelConcatMoneyValue("Valor: ", value, 0));

        ImageView imageViewQRcode = (ImageView) root.findViewById(R.id.imageView_qrcode);
        // qrCode must not be null. An empty code, as CollectInputValue passes, is replaced by the
        // terminal's PIX code.
        if (qrCode.isEmpty()) {
            Terminal currentTerminal = Terminal.getTerminal(false);
            this.qrCode = currentTerminal.getPixQrcode();
        }

        try {
            // Encoded at size 700. If encoding fails, the image stays blank but the buttons still
            // work.
            Bitmap image = Utils.textToImageEncode(qrCode, 700, false, getActivity().getApplicationContext());
            imageViewQRcode.setImageBitmap(image);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Copy-and-paste and OK run the same confirmation, so either one completes the flow.
        Button copyPaste = root.findViewById(R.id.button_copy_and_paste);
        copyPaste.setOnClickListener(view -> {
            confirmeCollectPix();
        });

        Button cancel = (Button) root.findViewById(R.id.button_cancel);
        cancel.setOnClickListener(view -> {
            getFragmentManager().beginTransaction().replace(R.id.container_home,
                    new Menu()).commit();
        });

        Button ok = root.findViewById(R.id.button_ok);
        ok.setOnClickListener(view -> {
            confirmeCollectPix();
        });

        return root;
    }

    private void confirmeCollectPix() {
        if (dinamic) {
            getFragmentManager().beginTransaction().replace(R.id.container_home,
                    new Home()).commit();
        } else {
            // Action 4 is sent with null identification and password; the note carries the PIX
            // text built by the previous screen.
            getActivity().getSupportFragmentManager().beginTransaction().
                    replace(R.id.container_home,
                            new SenderCollect(4, null, null, notes, value)).commit();
        }
    }
}
