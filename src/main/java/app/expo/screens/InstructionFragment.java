/*
 * Shows one pager page: an image loaded from the path argument, with taps sent to the parent
 * fragment through InstructionListener. The parent decides how ad images are scaled and handles
 * opening, advancing and closing. A page built without a path hides its image and button and, on
 * resume, asks the parent to close; this is how the gallery's end page ends it.
 */
package app.expo.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranomex.cemat_russia.R;

import app.db2.MediaFile;

public class InstructionFragment extends TrackedFragment2 {

    /**
     * The parent fragment, cast in onAttach; it is null when there is no parent fragment.
     */
    private InstructionListener listener;
    private String path;
    private MediaFile item;

    private Context context;
    private View rootView;
    private Button actionButton;

    private ImageView imageView;
    private TextView titleView;

    private void loadImage(String path) {
        // Ad pages that ask for a fit are stretched to fill the view, other ad pages are fitted
        // whole inside it, and non-ad pages are cropped to fill. The disk cache is off, and a logo
        // shows while loading.
        if (listener != null && listener.isAd()) {
            if (listener.useFitImage()) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(this).load(path).placeholder(R.drawable.short_logo).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(this).load(path).placeholder(R.drawable.short_logo).diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().into(imageView);
            }
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this).load(path).placeholder(R.drawable.short_logo).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().into(imageView);
        }

        actionButton.setText(context.getResources().getString(R.string.next));
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InstructionFragment.
     */
    public static InstructionFragment newInstance(String param1, String param2, MediaFile item) {
        // The MediaFile is kept in a field, not in the arguments, so a page recreated from saved
        // state has a null item and its taps go to onNext.
        InstructionFragment fragment = new InstructionFragment();
        Bundle args = new Bundle();
        args.putString("path", param1);
        args.putString("link", param2);
        fragment.setArguments(args);
        fragment.item = item;

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        try {
            // A null parent casts without error and leaves the listener null; a parent that lacks
            // the interface fails here.
            listener = (InstructionListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString() + " must implement InstructionFragmentInterface");
        }

    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // The first inflated view is kept and returned again on later calls.
            rootView = inflater.inflate(R.layout.fragment_instruction, container, false);
        }
        actionButton = rootView.findViewById(R.id.ok);
        imageView = rootView.findViewById(R.id.image);
        titleView = rootView.findViewById(R.id.title);

        Bundle args = getArguments();
        path = args.getString("path");
        args.getString("link", null);

        // Items with one of the four listed type ids are handed to the parent to open. Any other
        // tap, including one on a page without an item, advances.
        imageView.setOnClickListener(view -> {
            // items of these types are opened directly
            if (item != null && (item.getTypeId() == 5 || item.getTypeId() == 8 || item.getTypeId() == 10 ||
                    item.getTypeId() == 11))
                listener.onItemClick(item);
            else
                listener.onNext();
        });
        if (path != null) {
            loadImage(path);
        } else {
            imageView.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override public void onResume() {
        super.onResume();
        try {
            // Only the end page has no path, and resuming it closes the parent. An exception such
            // as a null listener is caught and printed.
            if (path == null)
                listener.onClose();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Callbacks a parent fragment must provide: the two flags choose image scaling, and the three
     * actions close, advance or open an item.
     */
    public interface InstructionListener {
        boolean isAd();

        boolean useFitImage();

        void onClose();

        void onNext();

        void onItemClick(MediaFile mediaFile);
    }
}
