package co.brivedex.imis.features;

/** Placeholder for the web shell screen, so the push code compiles until the real one lands. */
public class MainActivity extends ui.BaseActivity {}
