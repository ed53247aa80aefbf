package cz.syrerio.app.view.fragment.base;

/**
 * Base of the fragments that client apps hand in for "custom" sections, mapped by section code in
 * the "custom_fragment_class_map" extra. Subclasses provide {@code static newInstance(Section, Theme)}
 * like the other section fragments; MainActivity calls it.
 */
public abstract class BaseCustomFragment extends BaseFragment {
}
