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
		super(context, R.layout.jogotop100, dados);
		this.context = context;
		this.dados = dados;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_hs, parent, false);
		TextView textView0 = (TextView) rowView.findViewById(R.id.npos);
		TextView textView = (TextView) rowView.findViewById(R.id.nome);
		TextView textView2 = (TextView) rowView.findViewById(R.id.pontos);
		TextView textView3 = (TextView) rowView.findViewById(R.id.igreja);
		
		
		textView0.setText("" + ((position+1)));
		textView.setText(dados.get(position).getNome());
		textView2.setText(dados.get(position).getPontos());
		textView3.setText(dados.get(position).getIgreja());
		
		return rowView;
	}

}
