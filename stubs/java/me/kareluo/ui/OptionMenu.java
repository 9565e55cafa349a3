// Stand-in for PopMenu's me.kareluo.ui.OptionMenu (library not served here): the base class of
// vo/OptionMenuExt, which calls none of its members.
package me.kareluo.ui;

public class OptionMenu {
}
