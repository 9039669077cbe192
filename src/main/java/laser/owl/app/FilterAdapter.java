/*
 * Feeds FilterActivity's list. Each row shows the beam and torch images found at the row's index
 * in two resource-id arrays passed in by the caller, and the beam array's length sets the row
 * count.
 */
package laser.owl.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class FilterAdapter extends BaseAdapter {


    @Override
    public int getCount() {
        return imgid_beam.length;
    }


    @Override
    public Object getItem(int position) {
        // Rows carry no item object; click handling uses only the position.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A new row is inflated on every call, and both images are set from the same position.
        View rowView = inflater.inflate(R.layout.activity_row, null);
        ImageView imageview_torch=(ImageView) rowView.findViewById(R.id.imageview_torch);
        ImageView imageview_beam=(ImageView) rowView.findViewById(R.id.Imageview_beam);

        imageview_beam.setImageResource(imgid_beam[position]);
        imageview_torch.setImageResource(imgid_torch[position]);
        return rowView;
    }

    private final Activity context;
    private final Integer[] imgid_beam;
    private final Integer[] imgid_torch;
    LayoutInflater inflater;
    Typeface tf;

    public FilterAdapter(Activity context,
                           Integer[] imgid_beam,Integer[] imgid_torch) {
        super();
        // The inflater is taken once from the activity and reused by getView.
        inflater = context.getLayoutInflater();
        this.context = context;
        this.imgid_beam= imgid_beam;
        this.imgid_torch=imgid_torch;

    }
}
