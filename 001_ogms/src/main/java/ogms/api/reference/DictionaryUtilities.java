package ogms.api.reference;

/**
 * Home to a bunch of utility methods to perform so called "global" actions at the scope of a
 * Dictionary Manager, regardless of the data that will represent the domain.
 *
 */
public class DictionaryUtilities {

	/**
	 * Returns null only when both managers are null. Dictionaries are added by reference, so a dm2
	 * dictionary sharing a name with one from dm1 is merged into dm1's own object, and dm2's
	 * entries win on name clashes.
	 */
	public static DictionaryManager mergeDictionariesInManagers(DictionaryManager dm1,DictionaryManager dm2) {
		if (dm1 == null && dm2 == null)	return null;

		DictionaryManager dictManager = new DictionaryManager();
		dictManager.setName("TRANSIENT MERGED DICTIONARY MANAGER");

		if (dm1 != null && dm1.getDictionaryCount() > 0) {
			for (Dictionary d : dm1.getDictionaries()) {
				dictManager.addDictionary(d);
			}
		}
		
		if (dm2 != null && dm2.getDictionaryCount() > 0) {
			for (Dictionary d : dm2.getDictionaries()) {
				dictManager.addDictionary(d);
			}
		}

		return dictManager;
	}

}
