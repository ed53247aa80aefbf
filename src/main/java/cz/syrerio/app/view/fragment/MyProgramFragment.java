/*
 * Builds the favourite-program screen of a section. It inflates the program layout, sets the
 * header, then adds one ProgramView for the section's first program, given a copy of the stored
 * favourite ids. getContentResId names the container that the program view is put into.
 */
package cz.syrerio.app.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Program;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.fragment.base.BaseFragment;
import cz.syrerio.app.view.view.ProgramView;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Fragment that shows only the favourite items of the first program of its section.
 */
public class MyProgramFragment extends BaseFragment {

    public static MyProgramFragment newInstance(Section section, Theme theme) {
        MyProgramFragment fragment = new MyProgramFragment();
        // initFragment receives the section and theme, and its result is cast back to this type.
        return (MyProgramFragment) initFragment(fragment, section, theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate view
        View view = inflater.inflate(R.layout.fragment_program, container, false);

        // Set header
        setHeader(view);

        // ProgramView removes unliked ids from the set, so it gets a copy, not the stored set
        Set<String> favorites = new LinkedHashSet<>(SharedPreferencesManager.getInstance(getContext()).getFavoriteProgramIds());
        // A section without programs gives a null program here instead of an
        // IndexOutOfBoundsException. With several programs, only the one at index 0 is shown.
        Program program = getSection().getPrograms().size() != 0 ? getSection().getPrograms().get(0) : null;
        ProgramView programView = new ProgramView(getContext(), getTheme(), getSection(), program, favorites);
        ((ViewGroup) view.findViewById(getContentResId())).addView(programView);

        return view;
    }

    @Override
    protected int getContentResId() {
        // onCreateView looks up this id in the inflated layout to add the program view, so the id
        // must exist in fragment_program.
        return R.id.program_content;
    }
}
