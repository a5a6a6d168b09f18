package nc79.version7d.triviabibliasocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TopTest extends Jogos {
	/** The alert for a share that the server took. */
	static final String PARTILHADO =
			"Resultado Partilhado.\nVamos Atualizar o TOP 100.\nVerifique se está no TOP 100!";

	static ActivityTOP abreTop(ActivityMenu menu) {
		clica(menu, R.id.bt3);
		return proxima(menu, ActivityTOP.class).get();
	}

	static void esperaLista(ActivityTOP top, int linhas) throws Exception {
		espera(() -> top.btms.getVisibility() == View.VISIBLE && top.getListAdapter() != null
				&& top.getListAdapter().getCount() == linhas);
	}

	/** One row of the list as the screen shows it: position, name, points, church. */
	static String linha(ActivityTOP top, int i) {
		ListAdapter a = top.getListAdapter();
		View row = a.getView(i, null, top.getListView());
		StringBuilder s = new StringBuilder();
		for (int id : new int[] {R.id.npos, R.id.nome, R.id.pontos, R.id.igreja}) {
			s.append(((TextView) row.findViewById(id)).getText()).append('|');
		}
		return s.toString();
	}

	static void partilhaNoServidor(String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://trivia.example/TTS_NET/TTS_gp.php")
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(json.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void verOTop100() throws Exception {
		ligaServidor();
		partilhaNoServidor("{\"Nome\":\"Rui\",\"Igreja\":\"Porto\",\"Pontos\":\"40\"}");
		partilhaNoServidor("{\"Nome\":\"Ana\",\"Igreja\":\"Sé\",\"Pontos\":\"120\"}");
		ActivityTOP top = abreTop(abreApp());
		esperaLista(top, 2);
		assertEquals(View.GONE, top.tNet.getVisibility());
		assertEquals("1|Ana|120|Sé|", linha(top, 0));
		assertEquals("2|Rui|40|Porto|", linha(top, 1));
	}

	static Dialog abrePartilha(ActivityTOP top) {
		clica(top, R.id.btms);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void partilharAPontuacao() throws Exception {
		ligaServidor();
		prefs().edit().putString("Nome", "Ana").putString("Igreja", "Sé").commit();
		ActivityMenu menu = abreApp();
		Globais.PergCerta = new int[] {2, 1, 0, 0, 0};
		Globais.PergErradas = new int[] {0, 0, 1, 0, 0};
		ActivityTOP top = abreTop(menu);
		esperaLista(top, 0);

		Dialog d = abrePartilha(top);
		// 3 right and 1 wrong over all categories: 30 + 10·3·3/4 = 52.
		assertEquals("52", texto(d, R.id.tpontos));
		assertEquals("Ana", texto(d, R.id.editTnome));
		assertEquals("Sé", texto(d, R.id.editTigreja));
		d.findViewById(R.id.btPartilhar).performClick();
		confirmaAlerta(PARTILHADO);
		String codigo = prefs().getString("CodTop", null);
		assertEquals(codigo, Globais.CodTop);
		esperaLista(top, 1);
		assertEquals("1|Ana|52|Sé|", linha(top, 0));

		// Sharing again updates the same entry.
		d = abrePartilha(top);
		((EditText) d.findViewById(R.id.editTnome)).setText("Ana Maria");
		d.findViewById(R.id.btPartilhar).performClick();
		confirmaAlerta(PARTILHADO);
		esperaLista(top, 1);
		assertEquals("1|Ana Maria|52|Sé|", linha(top, 0));
		assertEquals(codigo, prefs().getString("CodTop", null));
		assertEquals("Ana Maria", prefs().getString("Nome", null));

		// Leaving while a share is sent: no alert opens on the closed screen.
		abrePartilha(top).findViewById(R.id.btPartilhar).performClick();
		top.dialogVerAtua.onBackPressed();
		clica(top, R.id.btm);
		tasks.submit(() -> {}).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(top.dialogVerAtua, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void errosDoServidor() throws Exception {
		// No server: the connection alert, whose OK closes the screen.
		ActivityMenu menu = abreApp();
		ActivityTOP top = abreTop(menu);
		confirmaAlerta(SEM_LIGACAO);
		assertTrue(top.isFinishing());

		// The list breaks off while it is read: the same alert, not a crash.
		ligaServidorQueCai("[{\"id\":\"1\",\"CodTop\"");
		top = abreTop(menu);
		confirmaAlerta(SEM_LIGACAO);
		assertTrue(top.isFinishing());

		// The list comes whole, but the answer to a share breaks off: that alert, not success.
		ligaServidorQueCai("[]", "[{\"estado\":\"NOVO\",\"CodTop\"");
		top = abreTop(menu);
		esperaLista(top, 0);
		abrePartilha(top).findViewById(R.id.btPartilhar).performClick();
		confirmaAlerta(SEM_LIGACAO);

		// An "ERRO" answer to a share without a name: the server-error alert.
		ligaServidor();
		top = abreTop(menu);
		esperaLista(top, 0);
		Dialog d = abrePartilha(top);
		d.findViewById(R.id.btPartilhar).performClick();
		confirmaAlerta("!Não foi Possível Ligar ao Servidor!\n(TENTE MAIS TARDE!)");
		assertNull(prefs().getString("CodTop", null));
		assertTrue(top.isFinishing());
	}
}
