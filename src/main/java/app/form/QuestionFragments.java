/*
 * Shows one survey question as a one-column list of answers. The host activity must implement
 * QuestionHost, because onAttach casts the context to it. Once the activity is created,
 * setupRecyclerView asks the host for the selected question. It then picks GenericFormAdapter for
 * formname questions and FormAdapter for every other type. Each answer gets a 10dp gap below it,
 * and the first answer also gets one above.
 */
package app.form;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranomex.cemat_russia.R;

import app.db2.Question;
import app.form2.QuestionType;

/**
 * Фрагмент для отображения вопроса анкеты
 */

public class QuestionFragments extends Fragment
{
    private static final String TAG = "QuestionFragments";
    /**
     * Key under which create stores the question in the arguments bundle.
     */
    protected static final String QUESTION_BUNDLE_KEY = "question";
    private RecyclerView mAnswersRecyclerView;

    private QuestionHost mCallbackListener;
    private Context mContext;

    /**
     * Parcels the question into the fragment's arguments, so Question must be Parcelable for
     * putParcelable to accept it.
     */
    public static Fragment create(Question question)
    {
        Bundle args = new Bundle();
        args.putParcelable(QUESTION_BUNDLE_KEY, question);
        QuestionFragments fragment = new QuestionFragments();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_survey_question, container, false);
        mAnswersRecyclerView = (RecyclerView)view.findViewById(R.id.answersRecyclerView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Runs after onAttach and onCreateView, so the list view and the host callback are both
        // set when setupRecyclerView reads them.
        setupRecyclerView();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Kept for building the adapters and for converting dp to pixels in the item decoration.
        mContext = context;

        // This makes sure that the container activity has implemented
        // the callback interfaces. If not, it throws an exception
        try
        {
            // The host must implement QuestionHost; otherwise attaching fails with the
            // message below.
            mCallbackListener = (QuestionHost)context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(mContext.toString()
                    + " must implement QuestionHost");
        }
    }

    private void setupRecyclerView()
    {
        mAnswersRecyclerView.setHasFixedSize(false);
        // A span count of 1 gives a single column, so the grid acts as a vertical list; the same
        // manager is passed to the chosen adapter.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 1);
        mAnswersRecyclerView.addItemDecoration
                (
                        new RecyclerView.ItemDecoration()
                        {
                            @Override
                            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
                            {
                                int position = parent.getChildAdapterPosition(view);
                                // getAdapter() must be non-null here; setAdapter is called later
                                // in this method, but before any layout pass asks for offsets.
                                int itemCount = parent.getAdapter().getItemCount();
                                // Converts 10dp to pixels for the current screen: at density 2.0
                                // it is 20 pixels below each answer, and 20 more above the first.
                                Integer pixels = Float.valueOf(TypedValue.applyDimension
                                        (TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics())).intValue();
                                outRect.bottom = pixels;
                                if (position == 0)
                                    outRect.top = pixels;
                                if (position == itemCount - 1)
                                    outRect.bottom = pixels;
                            }
                        }
                );

        mAnswersRecyclerView.setLayoutManager(layoutManager);
        // The question comes from the host activity, not from the arguments bundle set in
        // create.
        Question question = mCallbackListener.selectedQuestion();
        RecyclerView.Adapter adapter;
        // A formname question goes to GenericFormAdapter; every other type, a null type included,
        // goes to FormAdapter.
        if (question.getType() == QuestionType.formname)
        {
            adapter = new GenericFormAdapter(layoutManager, question, mContext);
        }
        else
        {
            adapter = new FormAdapter(layoutManager, question, mContext);
        }
        mAnswersRecyclerView.setAdapter(adapter);
    }

    /**
     * selectedQuestion supplies the question whose answers this fragment lists; it must not return
     * null, since its type is read at once.
     */
    public interface QuestionHost
    {
        Question selectedQuestion();
        boolean isSurveyOnly();
    }
}
