/*
 * Tells the server which app version this terminal now runs, then picks the data refresh the
 * upgrade needs. Send PUTs a terminals update carrying app_version to the terminal's own URL and
 * waits for the reply. On success it reads three version checks, stores the new version and a
 * status of 1 on the terminal, and replaces this fragment with the first download whose check is
 * true. If no check is true it falls back to DownloadVerifyVersion. A rejected request, or an
 * exception while waiting, returns to Home.
 */
package com.ralbetro.Senders;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.orm.SugarRecord;
import com.ralbetro.AsyncTask.HttpConnection;
import com.ralbetro.AsyncTask.HttpGraylog;
import com.ralbetro.Downloaders.DownloadModalityGroup;
import com.ralbetro.Downloaders.DownloadSchedulesOverride;
import com.ralbetro.Downloaders.DownloadTerminal;
import com.ralbetro.Downloaders.DownloadVerifyVersion;
import com.ralbetro.Home;
import com.ralbetro.Interface.FragmentScreen;
import com.ralbetro.Objects.ModalityGroup;
import com.ralbetro.Objects.ScheduleOverride;
import com.ralbetro.Objects.Terminal;
import com.ralbetro.R;
import com.ralbetro.Utilities.Utils;

import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class SenderChangeAppVersion extends Fragment implements FragmentScreen {

	/**
	 * Produces
	 * {"data":{"type":"terminals","id":…,"method":"update","attributes":{"app_version":…}}}, where
	 * the id is the same one Send puts in the URL. Returns null if a put fails.
	 */
	private String getJsonChangeAppVersion(){
		JSONObject initialJSONObject = new JSONObject();
		JSONObject containerJSON = new JSONObject();
		JSONObject terminalJSON = new JSONObject();

		try {
			terminalJSON.put("app_version", Utils.getAplicationVersion(getContext()));
			containerJSON.put("type", "terminals");
			containerJSON.put("id", Terminal.getTerminal(false).getIdTerminal());
			containerJSON.put("method", "update");
			containerJSON.put("attributes", terminalJSON);
			initialJSONObject.put("data", containerJSON);
			return initialJSONObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private void Send() {
		HttpConnection conn = new HttpConnection();
    	String message ="";
		String id = UUID.randomUUID().toString();

		String changeAppVersionUrl = Utils.getHostUrl() + "terminals/" + Terminal.getTerminal(false).getIdTerminal() + ".json";
    	String changeAppVersionStringJson = getJsonChangeAppVersion();
		
    	conn.execute(changeAppVersionUrl, "PUT", changeAppVersionStringJson);
		new HttpGraylog().execute(id, "("+changeAppVersionUrl+") -> "+changeAppVersionStringJson, "INPUT", "ver");
		
		try {
    		message = conn.get();
    		if(!message.contains("Erro")) {
				// All three checks run before updateVersion and updateAplicationStatus, so they
				// are evaluated against the terminal's state from before this update.
				boolean verifyReset = Terminal.getTerminal(false).thisVersionIsBefore("1.5.7");

				boolean verifyResetModality = Terminal.getTerminal(false).thisVersionIsBefore("1.5.7");

				boolean verifyGuessModality = Terminal.getTerminal(false).thisVersionIsBefore("2.2.5");

				Terminal.getTerminal(false).updateVersion(getActivity());
				Terminal.getTerminal(false).updateAplicationStatus((short) 1);

				// The first true flag, in the order verifyReset, verifyResetModality,
				// verifyGuessModality, decides the screen, and the later flags are passed to it as
				// arguments. Example: when all three are true, schedule overrides are deleted and
				// DownloadSchedulesOverride(0, true, true) opens.
				if(verifyReset){
					SugarRecord.deleteAll(ScheduleOverride.class);
					getFragmentManager().beginTransaction().replace(R.id.container_home,
							new DownloadSchedulesOverride(0, verifyGuessModality, verifyResetModality)).commit();
				} else if(verifyResetModality){
					// Stored modality groups are cleared before DownloadModalityGroup runs with -2
					// and the guess flag.
					SugarRecord.deleteAll(ModalityGroup.class);
					getFragmentManager().beginTransaction().replace(R.id.container_home,
							new DownloadModalityGroup(-2, verifyGuessModality)).commit();
				} else if(verifyGuessModality){
					getFragmentManager().beginTransaction().replace(R.id.container_home,
							new DownloadTerminal
									(Terminal.getTerminal(false).getIdTerminal()+"",
											true)).commit();
				}else {
					getFragmentManager().beginTransaction().replace(R.id.container_home,
							new DownloadVerifyVersion(true)).commit();
				}
    		}else{
    			// The terminal's version and status stay untouched on this path, because both
    			// updates happen only in the success branch.
    			Toast.makeText(getActivity().getApplicationContext(), "Erro ao registrar atualização!", Toast.LENGTH_SHORT).show();
    			getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
			}
    	}catch (ExecutionException e) {e.printStackTrace();
    			getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
    		} catch (InterruptedException e){e.printStackTrace();
    			getFragmentManager().beginTransaction().replace(R.id.container_home, new Home()).commit();
    		}
		
		// The reply log shares the request's id. If get threw, message is still the empty string.
		new HttpGraylog().execute(id, Utils.getHttpErrorMessageToSendLog(message), "OUTPUT", "ver");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_download, container, false);
		Utils.setAplicationTitle(getActivity(), getActivity().getString(R.string.app_title_transmission));
		TextView texto = (TextView) rootView.findViewById(R.id.labelDownloader);
		texto.setText("Informando\nAtualização de Versão");

		Handler handle = new Handler();
		handle.postDelayed(new Runnable() {
			public void run() { if (getActivity() == null) return; Send();}
		}, getActivity().getResources().getInteger(R.integer.delay_screen));
		notShowNavigationScreen(container);
		return rootView;
	}
}
