/*
 * A full-screen portrait list that downloads a TOP 100 ranking from a server and lets the player
 * share a score computed from the Globais answer counters. LoadAsyncTask opens the HTTP stream on
 * a background thread and stores it in the field is. getData then parses it into nameValuePairs,
 * and onPostExecute shows either an alert or the list through ArrayAdapterTOP. Sharing goes from
 * the btms dialog to ShareAsyncTask and postData, and on success it clears the list and starts a
 * new LoadAsyncTask. The background steps report back only through the Net and Json fields, and
 * Globais.Lista marks whether the screen is still active.
 */
package nc79.version7d.triviabibliasocial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTOP extends ListActivity implements View.OnClickListener {
	ImageButton btms;
    Dialog dialog, dialogVerAtua;
    ProgressDialog progress;
    ArrayAdapterTOP adapter;
    ListView list1;
    ProgressBar pBarJ, pBarCat;

    TextView tNet;

    boolean Ligado = false;
    /**
     * Net and Json are written on the background thread and read in onPostExecute: Net false means
     * the connection or read failed, and Json false means the reply could not be parsed or was
     * refused.
     */
    boolean Net = false;
    boolean Json = false;

    /**
     * Filled by getData and handed to ArrayAdapterTOP, which keeps this same list, so the
     * adapter.clear() before a reload empties it and stops the new download from being appended
     * after the old rows.
     */
    List<dadosNet> nameValuePairs = new ArrayList<dadosNet>();
    /**
     * Response stream opened by LoadAsyncTask or postData and read to the end by getData or
     * postData, which then close it.
     */
    InputStream is = null;
    StringBuilder sb = null;

    private SoundPool soundPool;
    /**
     * Becomes true only when a sample finishes loading while Globais.Som is true, so button clicks
     * stay silent when sound is off.
     */
    boolean loaded = false;
    private int soundID; 
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept for building dialogs inside anonymous listeners and the AsyncTask callbacks, where
        // this is not the activity.
        context = this;
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.jogotop100);
        pBarJ = (ProgressBar) findViewById(R.id.pBarJ);

        list1 = (ListView) findViewById(android.R.id.list);
        list1.setSoundEffectsEnabled(false);

        btms = (ImageButton) findViewById(R.id.btms);

        tNet = (TextView) findViewById(R.id.tnet);

        // Marks the screen as active; background results trigger alerts only while this is true,
        // and btm and SAIR clear it before finishing.
        Globais.Lista = true;

        new LoadAsyncTask().execute();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Up to 10 sounds can play at once on the music stream, which the volume keys control
        // because of the call above.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool,
                                       int sampleId, int status) {
                if (Globais.Som == true) {
                    loaded = true;
                }
            }
        });
        soundID = soundPool.load(this, R.raw.botoes, 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btm:
                if (loaded) {
                    soundPool.play(soundID, 1, 1, 1, 0, 1f);
                }
                // The flags and Lista are cleared before finish so that a download still running
                // finds Lista false and raises no alert.
                Net = false;
                Json = false;
                Globais.Lista = false;
                finish();
                break;

            case R.id.btms: {

                if (loaded) {
                    soundPool.play(soundID, 1, 1, 1, 0, 1f);
                }

                dialog = new Dialog(this);
                dialog.setTitle("Partilhar Pontuação");
                dialog.setContentView(R.layout.partilhar_diag);
                dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                final TextView tp = (TextView) dialog.findViewById(R.id.tpontos);
                final EditText etnome = (EditText) dialog.findViewById(R.id.editTnome);
                final EditText etigreja = (EditText) dialog.findViewById(R.id.editTigreja);

                if (Globais.Nome != null) {
                    etnome.setText(Globais.Nome);
                }

                if (Globais.Igreja != null) {
                    etigreja.setText(Globais.Igreja);
                }

                int pontos = 0;
                // Adds the five per-category counters from Globais, whose arrays have exactly five
                // entries.
                int certasTotais = Globais.PergCerta[0]+Globais.PergCerta[1]+Globais.PergCerta[2]+Globais.PergCerta[3]+Globais.PergCerta[4];
                int erradasTotais = Globais.PergErradas[0] + Globais.PergErradas[1]+Globais.PergErradas[2]+Globais.PergErradas[3]+Globais.PergErradas[4];

                if (certasTotais > 0) {
                    pontos = certasTotais * 10;
                }

                // Bonus scaled by the ratio of right answers, using integer division before
                // Math.round: 8 right and 2 wrong gives 80 + 80*8/10 = 144, and 3 right and 4
                // wrong gives 30 + 90/7 = 30 + 12 = 42.
                if (erradasTotais > 0) {
                    pontos += Math.round((certasTotais * 10) * certasTotais / (erradasTotais + certasTotais));	//pontuação final.
                }
                // With no wrong answers the bonus equals the base, so 8 right gives 160, and no
                // answers at all gives 0.
                if (erradasTotais == 0) {
                    pontos += Math.round(certasTotais * 10);	//pontuação final.
                }

                tp.setText("" + pontos);

                Button dialogButtonCancelar = (Button) dialog.findViewById(R.id.btCancelar);
                dialogButtonCancelar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                Button dialogButtonPartilhar = (Button) dialog.findViewById(R.id.btPartilhar);
                dialogButtonPartilhar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copied into Globais because postData reads the values to send from
                        // there.
                        Globais.Pontos = tp.getText().toString();
                        Globais.Nome = etnome.getText().toString();
                        Globais.Igreja = etigreja.getText().toString();

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        // Null before the first successful share; postData stores the value the
                        // server assigns under this same key.
                        Globais.CodTop = prefs.getString("CodTop", null);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("Nome", Globais.Nome);
                        editor.putString("Igreja", Globais.Igreja);
                        editor.commit();
                        dialog.dismiss();

                        // Stays open during the upload and is dismissed at the end of
                        // ShareAsyncTask.onPostExecute, whatever the outcome.
                        dialogVerAtua = new AlertDialog.Builder(context)
                                .setTitle("Partilha de Pontuação")
                                .setMessage("Partilhando...")
                                .show();
                        new ShareAsyncTask().execute();
                    }
                });

                dialog.show();
            }
            break;
		}
		
	}

	/**
	 * Shown when the reply could not be parsed or the server refused the share; OK leaves the
	 * screen through SAIR.
	 */
	public void alertJson() {
		tNet.setText("Erro no Servidor...");
        new AlertDialog.Builder(context)
                .setTitle("Ligação ao Servidor")
                .setMessage("!Não foi Possível Ligar ao Servidor!\n(TENTE MAIS TARDE!)")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SAIR();
                    }
                })
                .setIcon(R.drawable.erroliga)
                .show();
	}

	/**
	 * Shown when the connection or the read failed; OK leaves the screen through SAIR.
	 */
	public void alertarNet() {
		tNet.setText("Erro na ligação...");
        new AlertDialog.Builder(context)
                .setTitle("Ligação ao Servidor")
                .setMessage("!Não foi Possível Ligar ao Servidor!\n(VERIFIQUE A LIGAÇÃO À INTERNET!)")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SAIR();
                    }
                })
                .setIcon(R.drawable.erroliga)
                .show();
	}

	/**
	 * Reads all of is into one string and parses it as a JSON array whose objects each hold id,
	 * CodTop, Nome, Igreja and Pontos. A read failure sets Net false; a missing key stops the loop
	 * with earlier entries already added and sets Json false.
	 */
	public void getData() throws JSONException {
		String result = null;

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "utf-8"), 8);
			sb = new StringBuilder();
			// On an empty body this first readLine gives null, the text becomes "null\n", and the
			// parse below fails, which sets Json false.
			sb.append(reader.readLine() + "\n");

			String line = "0";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			// The connection broke off while the list was read: there is nothing to parse.
			Net = false;
			return;
		}

		try {
			JSONArray jArray = new JSONArray(result);

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				String id = json_data.getString("id");
				String codtop = json_data.getString("CodTop");
				String nome = json_data.getString("Nome");				
				String igreja = json_data.getString("Igreja");				
				String pontos = json_data.getString("Pontos");				

				nameValuePairs.add(new dadosNet(id, codtop, nome, igreja,pontos));
			}

			Json = true;
		} catch (JSONException e) {
			Json = false;
		} catch (ParseException e) {
			Json = false;
		}
	}

	/**
	 * Runs on the ShareAsyncTask thread. It posts CodTop, Nome, Igreja and Pontos from Globais as
	 * one JSON object and expects an array whose first object holds estado and CodTop. It reports
	 * the outcome only through Net and Json.
	 */
	public void postData() throws JSONException {
		// Both the connect and the read wait at most 10 seconds before an IOException, which sets
		// Net false.
		int TIMEOUT_MILLISEC = 10000;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				TIMEOUT_MILLISEC);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
		HttpClient httpclient = new DefaultHttpClient(httpParams);

		HttpPost httppost = new HttpPost(
				"http://trivia.example/TTS_NET/TTS_gp.php");
		JSONObject json = new JSONObject();
		String[] resposta = { null, null };

		try {
			
			json.put("CodTop", Globais.CodTop);	
			json.put("Nome", Globais.Nome);
			json.put("Igreja", Globais.Igreja);
			json.put("Pontos", Globais.Pontos);			
			httppost.setEntity(new StringEntity(json.toString(), "UTF8"));
			HttpResponse response = httpclient.execute(httppost);

			// The reply is read only while the screen is active; otherwise Net is set false.
			if (response != null && Globais.Lista == true) {
				is = response.getEntity().getContent();
				String result = null;

				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is));
					sb = new StringBuilder();
					sb.append(reader.readLine() + "\n");

					String line = "0";
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();
					result = sb.toString();
				} catch (Exception e) {
					// The connection broke off while the answer was read: the share is not known.
					Net = false;
					return;
				}

				try {
					JSONArray jArray = new JSONArray(result);
					JSONObject json_data = jArray.getJSONObject(0);
					resposta[0] = json_data.getString("estado");
                    resposta[1] = json_data.getString("CodTop");
                    // If the parse fails, Net keeps its earlier value and Json becomes false, so
                    // onPostExecute shows the server alert and not the connection alert.
                    Net = true;
					Json = true;

				} catch (JSONException e) {
					Json = false;
				} catch (ParseException e) {
					Json = false;
				}

				// The equals call is made on the literal, so a null estado left by a failed parse
				// is simply no match. When the server hands out a new code, it is saved to the
				// preferences so that later shares send it back.
				if ("NOVO".equals(resposta[0])) {
					//criar novo CodTop
					Globais.CodTop = resposta[1];
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("CodTop", Globais.CodTop);
					editor.commit();
				}

				// A refusal turns an otherwise parsed reply into the server-error path.
				if ("ERRO".equals(resposta[0])) {
					Json = false;
				}
			} else {
				Net = false;
			}
		} catch (ClientProtocolException e) {
			Net = false;
		} catch (IOException e) {
			Net = false;
		}
	}
	
	
	/**
	 * The flags and Lista are reset before finish, so any task that finishes later raises no
	 * alert.
	 */
	public void SAIR() {
		Net = false;
		Json = false;
		Globais.Lista = false;
		finish();
	}

    /**
     * Back does nothing, so the screen can only be left through btm or the OK button of an alert.
     */
    @Override
    public void onBackPressed() {}

    /**
     * Opens the ranking request off the UI thread, parses it with getData, then in onPostExecute
     * chooses between the connection alert, the server alert and showing the list.
     */
    public class LoadAsyncTask extends AsyncTask<Void, Integer, Integer> {
		
		@Override
		public void onPreExecute() {}

		@Override
		protected Integer doInBackground(Void... params) {
			int TIMEOUT_MILLISEC = 10000;

			try {
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams,
						TIMEOUT_MILLISEC);
				HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
				HttpClient httpclient = new DefaultHttpClient(httpParams);
				HttpPost httppost = new HttpPost(
						"http://trivia.example/TTS_NET/TTS_Json.php");
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				Net = true;
			} catch (Exception e) {
				Net = false;

			}

			// Parsing is skipped if the request failed or the user already left the screen.
			if (Net == true && Globais.Lista == true) {
				try {
					getData();
				} catch (JSONException e) {
					Json = false;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The checks run in order: a connection failure first, then a parse failure, and only
			// then the list is shown.
			if (Net == false && Globais.Lista == true) {
				pBarJ.setVisibility(View.INVISIBLE);
				alertarNet();
			} else {
				if (Json == false && Globais.Lista == true) {
					pBarJ.setVisibility(View.INVISIBLE);
					alertJson();
				} else {
					pBarJ.setVisibility(View.INVISIBLE);
					tNet.setVisibility(View.GONE);
					btms.setVisibility(View.VISIBLE);
					adapter = new ArrayAdapterTOP(context,
							nameValuePairs);
					setListAdapter(adapter);
				}
			}
		}

	}
	
	/**
	 * Uploads the score through postData, then in onPostExecute reports failure, or confirms the
	 * share and reloads the ranking.
	 */
	public class ShareAsyncTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		public void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				postData();
			} catch (JSONException e) {
				Json = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (Net == false && Globais.Lista == true) {
				pBarJ.setVisibility(View.INVISIBLE);
				alertarNet();
			} else {
				if (Json == false && Globais.Lista == true) {
					pBarJ.setVisibility(View.INVISIBLE);
					alertJson();
				} else if (Globais.Lista == true) {
					pBarJ.setVisibility(View.INVISIBLE);
					tNet.setVisibility(View.GONE);
					btms.setVisibility(View.VISIBLE);
                    new AlertDialog.Builder(context)
                            .setTitle("Partilha de resultados")
                            .setMessage("Resultado Partilhado.\nVamos Atualizar o TOP 100.\nVerifique se está no TOP 100!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    Net = false;
                                    Json = false;
                                    btms.setVisibility(View.INVISIBLE);
                                    pBarJ.setVisibility(View.INVISIBLE);
                                    tNet.setVisibility(View.VISIBLE);
                                    // Empties nameValuePairs through the adapter before the
                                    // reload, so the new download replaces the rows instead of
                                    // adding to them.
                                    adapter.clear();
                                    setListAdapter(null);
                                    new LoadAsyncTask().execute();

                                }
                            })
                            .setIcon(R.drawable.ligacerto)
                            .show();

				}
			}
			dialogVerAtua.dismiss();
		}

	}
}
