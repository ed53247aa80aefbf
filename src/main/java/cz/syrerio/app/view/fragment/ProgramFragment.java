/*
 * Shows a section's program by building a ProgramView from the context, the theme, the section and
 * the first program in the section's list, then adding it to the container named by
 * getContentResId.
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
import cz.syrerio.app.view.fragment.base.BaseFragment;
import cz.syrerio.app.view.view.ProgramView;

public class ProgramFragment extends BaseFragment {

    public static ProgramFragment newInstance(Section section, Theme theme) {
        ProgramFragment fragment = new ProgramFragment();
        return (ProgramFragment) initFragment(fragment, section, theme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate view
        View view = inflater.inflate(R.layout.fragment_program, container, false);

        // Set header
        setHeader(view);

        // Get program model
        Program program = getSection().getPrograms().size() != 0 ? getSection().getPrograms().get(0) : null;
        ProgramView programView = new ProgramView(getContext(), getTheme(), getSection(), program);
        ((ViewGroup) view.findViewById(getContentResId())).addView(programView);

        return view;
    }

    @Override
    protected int getContentResId() {
        return R.id.program_content;
    }
}
