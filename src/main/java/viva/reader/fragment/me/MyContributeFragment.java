package viva.reader.fragment.me;

/**
 * Marks the contribution ("heat") record screen, ContributeFragment.
 */
public interface MyContributeFragment {
}
