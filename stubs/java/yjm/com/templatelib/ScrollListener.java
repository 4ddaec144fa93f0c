// Stand-in for yjm.com.templatelib.ScrollListener (see template.TemplateAdapter): told when the
// user starts and stops dragging a template's own sideways row, so the page can hold its
// pull-to-refresh meanwhile.
package yjm.com.templatelib;

public interface ScrollListener {

    void onChildScrolling();

    void onChildScrollEnd();
}
