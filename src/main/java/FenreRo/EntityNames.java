package FenreRo;

/** Entity names as the service takes them (logical names are lower case). */
class EntityNames {
    static String resolve(String name) {
        return name == null ? null : name.toLowerCase();
    }

    String toEntitySetName(String name) {
        return resolve(name);
    }

    String normalize(String name) {
        return resolve(name);
    }
}
