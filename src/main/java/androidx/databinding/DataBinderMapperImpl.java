package androidx.databinding;

/**
 * The app-level mapper that DataBindingUtil loads by this name. It chains the app module's mapper,
 * whose collectDependencies brings in the mappers of the other modules.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new de.quadato.lupusec.DataBinderMapperImpl());
  }
}
