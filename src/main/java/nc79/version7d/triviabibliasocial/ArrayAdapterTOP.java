/*
 * Renders each dadosNet entry of the ranking as one row_hs row showing its rank, Nome, Pontos and
 * Igreja. It reads straight from the list it was given, so row order and rank follow the order of
 * the server reply.
 */
package nc79.version7d.triviabibliasocial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ArrayAdapterTOP extends ArrayAdapter<dadosNet>{
	private List<dadosNet> dados;
	private Context context;

	public ArrayAdapterTOP(Context context, List<dadosNet> dados) {
		// Rows come from getView, which inflates row_hs itself, so the layout passed here is not
		// used to draw them.
		super(context, R.layout.jogotop100, dados);
		this.context = context;
		this.dados = dados;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_hs, parent, false);
		TextView textPos = (TextView) rowView.findViewById(R.id.npos);
		TextView textNome = (TextView) rowView.findViewById(R.id.nome);
		TextView textPontos = (TextView) rowView.findViewById(R.id.pontos);
		TextView textIgreja = (TextView) rowView.findViewById(R.id.igreja);
		
		
		// Rank is 1-based: the entry at position 0 shows "1".
		textPos.setText("" + (position+1));
		textNome.setText(dados.get(position).getNome());
		textPontos.setText(dados.get(position).getPontos());
		textIgreja.setText(dados.get(position).getIgreja());
		
		return rowView;
	}

}
