package yo.lib.stage;

/** The stage a landscape is loaded for. */
public class YoStage {
}
