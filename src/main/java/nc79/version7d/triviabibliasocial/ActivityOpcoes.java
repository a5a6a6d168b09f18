/*
 * Options screen of the trivia game: it toggles sound, resets saved progress and fetches new
 * questions from a remote server. The update button runs VerificaAtuaTask, which calls postData on
 * a background thread to send the per-category counts in Globais.NumPergT and learn whether they
 * are current. If the server answers DESATUALIZADO, the task's onPostExecute starts AtualizaTask,
 * which calls postDataAtua to insert the sent questions into the local SQLite table and advance
 * the counts. The fields Net and Json carry each network step's outcome from the background thread
 * to onPostExecute. Globais.Opcoes stays true while this screen is active and gates every result
 * dialog.
 */
package nc79.version7d.triviabibliasocial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOpcoes extends Activity implements View.OnClickListener {

	Context Contexto;
	private dadosDAO BD;
	private SoundPool soundPool;
	private int soundIDB;
	/**
	 * Becomes true once SoundPool finishes loading the click sample; onClick also forces it false
	 * while sound is off, so every play call below is skipped.
	 */
	boolean loaded = false;
	AlertDialog dialogVerAtua, dialogVerAtua2;
	Button btAtualizar, btSom;
	/**
	 * Net is true only when a request got a response and its body was read; Json is true only when
	 * that body parsed. Each task resets both in onPreExecute and reads them in onPostExecute.
	 */
	boolean Net = false;
	boolean Json = false;
	Activity OPCOES;
	private Intent i;
	InputStream is = null;
	StringBuilder sb = null;
	/**
	 * Built in postDataAtua from the app's data directory plus the database file name.
	 */
	private static String DB_PATH;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BD = new dadosDAO(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.opcoes);
		OPCOES = this;
		Contexto = this;
		btAtualizar = (Button) findViewById(R.id.btAtualizar);
		btSom = (Button) findViewById(R.id.btSom);
		// Marks the screen as active; the tasks check this flag so that a result arriving after
		// the user leaves shows no dialog.
		Globais.Opcoes = true;
		if (!Globais.Som) {
			btSom.setText("Desligado");
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Up to 10 simultaneous streams on the music stream, the same stream
		// setVolumeControlStream binds to the hardware volume keys.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						loaded = true;
					}
				});
		// Loading is asynchronous: until the listener above fires, loaded stays false and button
		// clicks play no sound.
		soundIDB = soundPool.load(this, R.raw.botoes, 1);
	}

	public void onClick(View v) {
		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// Clearing loaded here is how every branch below skips the click sound while sound is off.
		if (Globais.Som == false) {
			loaded = false;
		}
		switch (v.getId()) {
		// Leaving the screen clears Globais.Opcoes, so a check or download still running ends
		// without showing any dialog.
		case R.id.btm:
			if (loaded)
				soundPool.play(soundIDB, 1, 1, 1, 0, 1f);
			Net = false;
			Json = false;
			Globais.Opcoes = false;
			finish();
			break;
		case R.id.btAtualizar:
			new VerificaAtuaTask().execute();
			break;
		// The new state is stored under SOM so it survives a restart; when turning sound on,
		// loaded is forced true so the confirmation click plays at once.
		case R.id.btSom:
			if (Globais.Som) {
				Globais.Som = false;
				loaded = false;
				btSom.setText("Desligado");
				editor.putBoolean("SOM", Globais.Som);
				editor.commit();
			} else {
				Globais.Som = true;
				loaded = true;
				btSom.setText("Ligado");
				if (loaded)
					soundPool.play(soundIDB, 1, 1, 1, 0, 1f);
				editor.putBoolean("SOM", Globais.Som);
				editor.commit();
			}
			break;
		case R.id.btReset:
			if (loaded)
				soundPool.play(soundIDB, 1, 1, 1, 0, 1f);

			// Atualiza as Prefs
			editor.putString("NumPergT", "0,0,0,0,0");
			editor.putString("PergErradas", "0,0,0,0,0");
			editor.putString("PergCerta", "0,0,0,0,0");
			// Atualiza Globais
			// Pergunta Errada
			Globais.PergErradas = new int[] { 0, 0, 0, 0, 0 };
			// Pergunta Certa
			Globais.PergCerta = new int[] { 0, 0, 0, 0, 0 };
			// NumPergT
			Globais.NumPergT = new int[] { 0, 0, 0, 0, 0 };

			editor.putString("Nome", null);
			editor.putString("Igreja", null);

			editor.putBoolean("SOM", true);
			editor.commit();

			// Closes the menu instance held in ActivityMenu.MENU; the dialog's button then starts
			// a fresh menu that reads the reset values.
			ActivityMenu.MENU.finish();
			Reiniciou();
			break;
		}

	}

	// Metodo Reiniciou Jogo
	public void Reiniciou() {

		// Shows a full-width custom dialog whose only button closes this screen and opens a new
		// ActivityMenu.
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("Jogo Reiniciado!");
		dialog.setContentView(R.layout.reiniciou_diag);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		Button dialogButtonCont = (Button) dialog.findViewById(R.id.btCont);
		// if button is clicked, close the custom dialog and reopen the menu
		dialogButtonCont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// OPCOES and Contexto are used because inside the listener `this` refers to the
				// listener, not the activity.
				OPCOES.finish();
				startActivity(new Intent(Contexto, ActivityMenu.class));
			}
		});

		dialog.show();
	}

	// Chama Alerta Imposivel Ligar ao JSON
	public void alertJson() {
		// Shown when the server was reached but its reply could not be parsed; OK only dismisses.
		new AlertDialog.Builder(Contexto)
				.setTitle("Ligação ao Servidor")
				.setMessage(
						"!Não foi Possível Ligar ao Servidor!\n(TENTE MAIS TARDE!)")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setIcon(R.drawable.erroliga).show();
	}

	// Alerta ligação Internet (Sem Ligação)
	public void alertarNet() {
		// Alerta ligação Internet
		new AlertDialog.Builder(Contexto)
				.setTitle("Ligação ao Servidor")
				.setMessage(
						"!Não foi Possível Ligar ao Servidor!\n(VERIFIQUE A LIGAÇÃO À INTERNET!)")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setIcon(R.drawable.erroliga).show();
	}

	/**
	 * Runs on the background thread. It sends the five counts as JSON in the "json" header and the
	 * "jsonpost" parameter, then reads the whole reply, expecting an array whose first object has
	 * "estado". ATUALIZADO sets Globais.Atualizado true, DESATUALIZADO sets it false, and any
	 * other value leaves it unchanged.
	 */
	public void postData() throws JSONException {

		// Ten-second connection and read timeouts; a timeout raises IOException, which the catch
		// below turns into Net false.
		int TIMEOUT_MILLISEC = 10000;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpPost httppost = new HttpPost(
				"http://trivia-server.example/TTS_NET/TTS_AtualizaCheck.php");
		JSONObject json = new JSONObject();
		String[] resposta = { null, null };
		try {
			json.put("TamAT", Globais.NumPergT[0]);
			json.put("TamNT", Globais.NumPergT[1]);
			json.put("TamPG", Globais.NumPergT[2]);
			json.put("TamPF", Globais.NumPergT[3]);
			json.put("TamPS", Globais.NumPergT[4]);
			JSONArray postjson = new JSONArray();
			postjson.put(json);
			httppost.setHeader("json", json.toString());
			httppost.getParams().setParameter("jsonpost", postjson);
			System.out.print(json);
			HttpResponse response = httpclient.execute(httppost);
			// If the user has left the screen the reply is not read and Net stays false.
			if (response != null && Globais.Opcoes) {
				is = response.getEntity().getContent();
				Net = true;
				String result = null;
				// Faz leitura do JSON Response
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "utf-8"), 8);
					sb = new StringBuilder();
					// The first line is appended separately: on an empty body readLine returns
					// null, giving the text "null\n", which fails to parse below and leaves Json
					// false.
					sb.append(reader.readLine() + "\n");
					String line = "0";
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();
					result = sb.toString();
				} catch (Exception e) {
					Net = false;
					return;
				}
				// Define Estado
				try {
					// Only the first element of the array is read.
					JSONArray jArray = new JSONArray(result);
					JSONObject json_data = jArray.getJSONObject(0);
					resposta[0] = json_data.getString("estado");
					Json = true;

				} catch (JSONException | ParseException e) {
					Json = false;
				}
				// Define Globais.Atualizado conforme o estado
				if ("ATUALIZADO".equals(resposta[0])) {
					Globais.Atualizado = true;
				}
				if ("DESATUALIZADO".equals(resposta[0])) {
					Globais.Atualizado = false;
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
	 * Same request as postData, sent to the download endpoint. The reply is an array of question
	 * objects; each is inserted into the dados table and its category's count is advanced. For
	 * example, with NumPergT[0] at 120, an AT row raises it to 121 and appends index 120 to
	 * pergCat0, so a new question's index equals the old count.
	 */
	public void postDataAtua() throws JSONException {

		int TIMEOUT_MILLISEC = 10000;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MILLISEC);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);
		HttpClient httpclient = new DefaultHttpClient(httpParams);
		HttpPost httppost = new HttpPost(
				"http://trivia-server.example/TTS_NET/TTS_Atualiza.php");
		JSONObject json = new JSONObject();
		try {
			json.put("TamAT", Globais.NumPergT[0]);
			json.put("TamNT", Globais.NumPergT[1]);
			json.put("TamPG", Globais.NumPergT[2]);
			json.put("TamPF", Globais.NumPergT[3]);
			json.put("TamPS", Globais.NumPergT[4]);
			JSONArray postjson = new JSONArray();
			postjson.put(json);
			httppost.setHeader("json", json.toString());
			httppost.getParams().setParameter("jsonpost", postjson);
			System.out.print(json);
			HttpResponse response = httpclient.execute(httppost);
			if (response != null && Globais.Opcoes) {
				is = response.getEntity().getContent();
				Net = true;
				String result = null;
				// Ler Response
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "utf-8"), 8);
					sb = new StringBuilder();
					sb.append(reader.readLine() + "\n");
					String line = "0";
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					is.close();
					result = sb.toString();
				} catch (Exception e) {
					Net = false;
					return;
				}
				// Importa para BD
				try {
					// A single ContentValues is reused; all nine keys are overwritten on every
					// iteration, so no value carries over from the previous row.
					ContentValues valores = new ContentValues();
					// BD Local
					JSONArray jArray = new JSONArray(result);
					// The file is opened by path in read-write mode, so the database must already
					// exist on the device.
					DB_PATH = Contexto.getApplicationInfo().dataDir
							+ "/databases/TriviaBibliaSocial.db";
					SQLiteDatabase database = SQLiteDatabase.openDatabase(
							DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);
						valores.put("Cat", json_data.getString("Cat"));
						valores.put("Livro", json_data.getString("Livro"));
						valores.put("Capitulo",
								json_data.getString("Capitulo"));
						valores.put("Pergunta",
								json_data.getString("Pergunta"));
						valores.put("RespA", json_data.getString("RespA"));
						valores.put("RespB", json_data.getString("RespB"));
						valores.put("RespC", json_data.getString("RespC"));
						valores.put("RespCerta",
								json_data.getString("RespCerta"));
						valores.put("Respondida",
								json_data.getString("Respondida"));
						database.insert("dados", null, valores);

						// A row whose Cat is none of the five codes is still inserted but changes
						// no counter or index list.
						if (json_data.getString("Cat").equals("AT")) {
							Globais.NumPergT[0]++;
							Globais.pergCat0.add(Globais.NumPergT[0] - 1);
						}
						if (json_data.getString("Cat").equals("NT")) {
							Globais.NumPergT[1]++;
							Globais.pergCat1.add(Globais.NumPergT[1] - 1);
						}
						if (json_data.getString("Cat").equals("PG")) {
							Globais.NumPergT[2]++;
							Globais.pergCat2.add(Globais.NumPergT[2] - 1);
						}
						if (json_data.getString("Cat").equals("PF")) {
							Globais.NumPergT[3]++;
							Globais.pergCat3.add(Globais.NumPergT[3] - 1);
						}
						if (json_data.getString("Cat").equals("PS")) {
							Globais.NumPergT[4]++;
							Globais.pergCat4.add(Globais.NumPergT[4] - 1);
						}
					}
					// If a row fails to parse, the catch below skips this close and the preference
					// save, while rows already inserted stay in the table.
					database.close();

					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(Contexto).edit();
					// NumPergT
					editor.putString("NumPergT", Globais.NumPergT[0] + ","
							+ Globais.NumPergT[1] + "," + Globais.NumPergT[2]
							+ "," + Globais.NumPergT[3] + ","
							+ Globais.NumPergT[4]);
					// pergCat0
					StringBuilder strPgCat = new StringBuilder();
					// Each index list is saved with a comma after every entry, so [0, 1, 2]
					// becomes "0,1,2,".
					for (int i = 0; i < Globais.pergCat0.size(); i++) {
						strPgCat.append(Globais.pergCat0.get(i).toString())
								.append(",");
					}
					editor.putString("pergCat0", strPgCat.toString());
					// pergCat1
					StringBuilder strPgCat1 = new StringBuilder();
					for (int i = 0; i < Globais.pergCat1.size(); i++) {
						strPgCat1.append(Globais.pergCat1.get(i).toString())
								.append(",");
					}
					editor.putString("pergCat1", strPgCat1.toString());
					// pergCat2
					StringBuilder strPgCat2 = new StringBuilder();
					for (int i = 0; i < Globais.pergCat2.size(); i++) {
						strPgCat2.append(Globais.pergCat2.get(i).toString())
								.append(",");
					}
					editor.putString("pergCat2", strPgCat2.toString());
					// pergCat3
					StringBuilder strPgCat3 = new StringBuilder();
					for (int i = 0; i < Globais.pergCat3.size(); i++) {
						strPgCat3.append(Globais.pergCat3.get(i).toString())
								.append(",");
					}
					editor.putString("pergCat3", strPgCat3.toString());
					// pergCat4
					StringBuilder strPgCat4 = new StringBuilder();
					for (int i = 0; i < Globais.pergCat4.size(); i++) {
						strPgCat4.append(Globais.pergCat4.get(i).toString())
								.append(",");
					}
					editor.putString("pergCat4", strPgCat4.toString());
					editor.commit();
					// Set only after every row was inserted and the preferences were committed.
					Json = true;

				} catch (JSONException | ParseException e) {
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

	// Verifica Atualizações
	public class VerificaAtuaTask extends AsyncTask<Void, Integer, Integer> {

		/**
		 * Resets both flags so a previous run cannot affect this one, then shows a wait dialog on
		 * the UI thread.
		 */
		@Override
		public void onPreExecute() {

			Net = false;
			Json = false;
			dialogVerAtua = new AlertDialog.Builder(Contexto)
					.setTitle("Verificando Atualizações")
					.setMessage("Por Favor Aguarde!").show();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				// postData catches its own network errors; only a JSONException raised while
				// building the request reaches this catch.
				postData();
			} catch (JSONException e) {
				Json = false;
			}
			// The return value is unused; the outcome travels through Net, Json and
			// Globais.Atualizado.
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// With the screen open, Net false shows the internet alert, Json false shows the
			// server alert, and otherwise Globais.Atualizado chooses between the up-to-date dialog
			// and starting the download. With the screen closed nothing is shown.
			dialogVerAtua.dismiss();
			if (Net || !Globais.Opcoes) {
				if (!Json && Globais.Opcoes) {
					alertJson();

				} else {
					if (Globais.Atualizado && Globais.Opcoes) {
						// Alerta Já está atualizado
						new AlertDialog.Builder(Contexto)
								.setTitle("Atualizações")
								.setMessage("Já está Atualizado!")
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Net = false;
												Json = false;
												Globais.Opcoes = false;
												// After confirmation the update button stays
												// disabled for the rest of this screen's life.
												btAtualizar.setEnabled(false);
												btAtualizar.setText("Atualizado");
											}
										}).setIcon(R.drawable.ligacerto).show();
					}
					if (!Globais.Atualizado && Globais.Opcoes) {
						// Starting the download here keeps execute on the UI thread, where
						// onPostExecute runs.
						new AtualizaTask().execute();
					}
				}

			} else {
				alertarNet();
			}

		}
	}

	// Atualiza Asyncronamente
	public class AtualizaTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		public void onPreExecute() {

			// Same reset as in the check task, so the download's outcome is judged only by
			// postDataAtua.
			Net = false;
			Json = false;
			dialogVerAtua2 = new AlertDialog.Builder(Contexto)
					.setTitle("Atualizações").setMessage("Atualizando...")
					.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				postDataAtua();

			} catch (JSONException e) {
				Json = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A successful download shows the same up-to-date dialog as the check, and its OK
			// disables the button the same way.
			dialogVerAtua2.dismiss();
			if (Net || !Globais.Opcoes) {
				if (!Json && Globais.Opcoes) {
					alertJson();

				} else if (Globais.Opcoes) {
					// Alerta Já atualizado
					new AlertDialog.Builder(Contexto)
							.setTitle("Atualizações")
							.setMessage("Já está Atualizado!")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Net = false;
											Json = false;
											Globais.Opcoes = false;
											btAtualizar.setEnabled(false);
											btAtualizar.setText("Atualizado");
										}
									}).setIcon(R.drawable.ligacerto).show();
				}
			} else {
				alertarNet();

			}
		}
	}

	/**
	 * The empty body disables the back key, so only the btm button closes the screen and clears
	 * Globais.Opcoes.
	 */
	@Override
	public void onBackPressed() {
	}
}
