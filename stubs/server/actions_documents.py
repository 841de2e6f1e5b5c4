# Stand-in for the app's backend server: employee documents (required lists, per-site status, uploads).
import datetime
import re

from frame import action, ok, err, DB, now, store_file, file_url, find

# employee records keep display designations; the documents screens speak in codes
CODE_OF = {'Driver': 'DRIVER', 'Lady Care': 'LADY_CARE', 'Lady Child Care': 'LADY_CARE',
           'DRIVER': 'DRIVER', 'LADY_CARE': 'LADY_CARE'}
PARAMS_KEY = {'DRIVER': 'DRIVER', 'LADY_CARE': 'LCC'}


def docs_of(emp_id):
    return [d for d in DB['employee_documents'] if d['emp_id'] == emp_id]


def doc_status(emp):
    """C: every document of the employee's type is in, P: some, N: none."""
    needed = set(p['param_id'] for p in DB['document_params'][PARAMS_KEY[CODE_OF[emp['designation']]]])
    have = set(d['document_name'] for d in docs_of(emp['emp_id'])) & needed
    return 'C' if have == needed else ('P' if have else 'N')


@action('GET_SITE_EMP_DOC_STAT')
def get_site_emp_doc_stat(req):
    site = req.f.get('site_seq', '').strip()
    if not site or find(DB.get('sites', []), school_seq=site) is None:
        return err('MISSING_INPUT')
    rows = []
    for e in DB['employees']:
        if e['school_seq'] == site and e.get('status') != 'INACTIVE' and e['designation'] in CODE_OF:
            rows.append({'emp_id': e['emp_id'], 'designation': CODE_OF[e['designation']],
                         'emp_name': '%s %s' % (e['first_name'], e['last_name']), 'status': doc_status(e),
                         'employee_id_org': e['employee_id_org']})
    return ok(rows)


@action('GET_DOCS_LIST')
def get_docs_list(req):
    return ok({key: [{'param_id': p['param_id'], 'param_name': p['param_name']} for p in params]
               for key, params in DB['document_params'].items()})


@action('GET_DOCS_FOR_EMP')
def get_docs_for_emp(req):
    emp = find(DB.get('employees', []), emp_id=req.f.get('emp_id', '').strip())
    if emp is None:
        return err('MISSING_INPUT')
    return ok([{'document_name': d['document_name']} for d in docs_of(emp['emp_id'])])


@action('GET_EMPLOYEE_DOCUMENTS')
def get_employee_documents(req):
    emp = find(DB.get('employees', []), emp_id=req.f.get('emp_id', '').strip())
    if emp is None:
        return err('MISSING_INPUT')
    rows = [{'document_name': d['document_name'],
             'document_path': d['document_path'] if d['document_path'].startswith('http') or not d['document_path']
             else file_url(d['document_path']),
             'valid_till': d['valid_till']} for d in docs_of(emp['emp_id'])]
    return ok(rows) if rows else err('NO_DOCS_FOUND')


def valid_date(text):
    """'yyyy-MM-dd', '--' or '' (no expiry) -> itself; anything else -> None."""
    if text in ('--', ''):
        return text
    if not re.match(r'^\d{4}-\d{2}-\d{2}$', text):
        return None
    try:
        datetime.datetime.strptime(text, '%Y-%m-%d')
    except ValueError:
        return None
    return text


@action('UPLOAD_EMP_DOCUMENT')
def upload_emp_document(req):
    """Stores one document of employee docs_for (uploaded by emp_id); a new upload replaces the old one."""
    f = req.f
    uploader = find(DB.get('users', []), emp_id=f.get('emp_id', '').strip())
    emp = find(DB.get('employees', []), emp_id=f.get('docs_for', '').strip())
    name = f.get('doc_name', '').strip()
    valid_till = valid_date(f.get('valid_till', '').strip())
    if uploader is None or emp is None or not name or name == 'NULL' or valid_till is None:
        return err('MISSING_INPUT')
    upload = req.files.get('INPUT_FILE')
    if upload is not None and not upload[1]:
        return err('MISSING_INPUT')
    path = store_file(upload[0], upload[1]) if upload is not None else ''
    DB['employee_documents'][:] = [d for d in DB['employee_documents']
                                   if not (d['emp_id'] == emp['emp_id'] and d['document_name'] == name)]
    seq = 1 + max([int(d['doc_seq']) for d in DB['employee_documents']] or [700])
    DB['employee_documents'].append({'doc_seq': str(seq), 'emp_id': emp['emp_id'], 'document_name': name,
                                     'doc_number': f.get('doc_number', '').strip() or '--', 'valid_till': valid_till,
                                     'document_path': path, 'uploaded_by': uploader['emp_id'],
                                     'uploaded_ts': now().strftime('%Y-%m-%d %H:%M:%S')})
    return ok()
