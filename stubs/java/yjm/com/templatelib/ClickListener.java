// Stand-in for yjm.com.templatelib.ClickListener (the template renderer, a private library that
// no registry serves; see template.TemplateAdapter): told the link of what was clicked.
package yjm.com.templatelib;

public interface ClickListener {

    void onClick(String href);
}
