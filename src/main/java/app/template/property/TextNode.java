/*
 * Base node for localized text in a scene tree. It holds one optional TextElement, a resource
 * manager that resolves strings and images, and the key of a localized string. setupLocale runs
 * once the node is in place. It replaces a text that names a string resource with the resolved
 * string, subscribes to language changes when needed, calls prepare and marks the node laid out,
 * which isVisibleAndEnabled requires. Later updates arrive through applyLocale. During layout,
 * collectChildren flattens the children's elements through the layout pass, and that pass closes
 * the style it opened for this node.
 */
package app.template.property;

import android.graphics.drawable.Drawable;

import app.watch.face.data.LocaleRegistry;
import app.watch.face.data.core.DataType;
import app.watch.face.data.core.FieldKey;
import app.watch.face.data.core.FieldKeyFactory;
import app.watch.face.data.core.FieldValue;
import app.locale.field.LocaleAware;
import app.resource.ResourceManager;
import app.text.TextLayer.LayoutPass;
import com.example.app.scene.ElementTree;
import com.example.app.scene.ListenableNode;
import com.example.app.scene.Node;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.function.Predicate;

/**
 * 
 * @hidden
 */
public abstract class TextNode extends ListenableNode implements LocaleAware{
	
	public enum Flag{
		LANGUAGE_CHANGED
	}

	public String localeName;
	public ResourceManager localeResolver;
	public TextElement item;
	public boolean laidOut = false;
	/**
	 * LANGUAGE_CHANGED in this set makes setupLocale subscribe to language changes even when no
	 * localeName was found.
	 */
	public EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);
	/** The paint last applied to this node. */
	public StyledPaint style;
	
	public TextNode(Node parent) {
		super(parent);
	}
	
	public void onStyle(StyledPaint style){
		this.style = style;
	}
	
	/**
	 * Loads the named image at the given size through the resource manager; null when missing.
	 */
	public Drawable createDrawable(String name, int width, int height) {
		return localeResolver.createDrawable(name, width, height);
	}
	
	@Override
	public String describe() {
		return item == null ? null : item.toString();
	}
	
	public abstract void prepare();
	
	@Override
	public ArrayList<TextElement> collectChildren(ElementTree controller, Predicate<Node> filter, StyledPaint style){
		LayoutPass pass = (LayoutPass) controller;
		pass.applyStyle(this, style);
		return this.collectFromChildren(pass, filter, new StyledPaint(style));
		
	}
	
	/**
	 * Children that return null are skipped. The gathered elements reach the pass in child order.
	 */
	public ArrayList<TextElement> collectFromChildren(ElementTree controller, Predicate<Node> filter, StyledPaint style){
		ArrayList<TextElement> result = new ArrayList<>();
		for(Node node : children){
			ArrayList<TextElement> eachChildResult = node.collectForward(controller, filter, style);
			if(eachChildResult != null){
				result.addAll(eachChildResult);
			}
		}
		
		// collectItems closes the applyStyle opened in collectChildren, and its result is returned
		// instead of the raw list.
		return (ArrayList<TextElement>) ((LayoutPass) controller).collectItems(this, result);
	}
	
	/**
	 * Returns the given list itself when there is nothing to add, meaning no item or a
	 * non-drawable item whose text is null or empty. Otherwise it returns a new list with a clone
	 * of item appended, and intoArr is left as it was.
	 */
	public ArrayList<TextElement> copyWithItem(ArrayList<TextElement> intoArr) {
		if (item == null) {
			return intoArr;
		}
		if ((!(item instanceof DrawableTextRun))) {
			if (item.text == null || item.text.isEmpty()) {
				return intoArr;
			}
		}
		
		ArrayList<TextElement> result = new ArrayList<>();
		result.addAll(intoArr);
		result.add((TextElement) item.clone());
		return result;
	}
	
	public String getText() {
		return item == null ? null : item.text;
	}
	
	/**
	 * A null text is ignored, so it never clears the current item. The first non-null text creates
	 * the item.
	 */
	public void setText(String rawText) {
		if (rawText != null) {
			if ((this.item == null)) {
				item = new TextElement(rawText);
			} else {
				item.setText(rawText);
			}
		}
	}
	
	@Override
	public final void applyLocale(FieldKey key, FieldValue value) {
		// A language change only re-resolves the text from localeName. Every other key goes to
		// onLocaleEvent. prepare runs after either branch, then the layer hears of the new text.
		if (key.name.equals(DataType.LANGUAGE_LOCALE_NAME.fieldName())) {
			
			applyLocaleName();
		}else{
			this.onLocaleEvent(key, value);
		}
		
		prepare();
		notifyListener();
	}
	
	public void onLocaleEvent(FieldKey key, FieldValue value) {
		
	}
	
	/**
	 * Does nothing unless both localeName and item are set.
	 */
	public void applyLocaleName() {
		if ((this.localeName != null) && (this.item != null)) {
			item.setText(localeResolver.getStringResource(localeName));
		}
	}
	
	public final void setupLocale(LocaleRegistry controller) {
		// A text counts as a resource name when the resource manager resolves it to a nonzero id.
		// That name is kept in localeName and the text is replaced by the resolved string.
		if (item != null && item.text != null && localeResolver.resolveStringId(item.text) != 0) {
			localeName = item.text;
			item.setText(localeResolver.getStringResource(localeName));
		}
		if ((localeName != null) || (flags.contains(Flag.LANGUAGE_CHANGED))) {
			FieldKey key = FieldKeyFactory.forType(DataType.LANGUAGE_LOCALE_NAME);
			controller.lookup(key).attach(key, this);
		}
		prepare();
		laidOut = true;
	}
	
	@Override
	public boolean isVisibleAndEnabled() {
		// The node stays hidden until setupLocale has run, whatever the parent type reports.
		if(!laidOut){
			return false;
		}
		return super.isVisibleAndEnabled();
	}
	
}
